/*
 * Stores today's date, formatted in the default locale's date style, as a string in the variable
 * named after the command.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.text.DateFormat;
import java.util.Date;

public final class GetDateCommand extends ScriptCommand {
	GetDateCommand() {
		names = new String[] { "getdate" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s\n"
				+ "grey%%- Returns the current system date.\n"
				+ "grey%%- The return value is stored in %%%1$s%%.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {
		// Command takes no parameters
		if (args.trim().split(" +")[0].length() > 0) {
			executeFallback(silent, cmd, args, parser);
			return;
		}
		super.execute(silent, cmd, args, parser);

		// Get the variable
		Variable var = CommandRegistry.getVariable(cmd);
		// Formated date
		var.value = DateFormat.getDateInstance().format(new Date(System.currentTimeMillis()));
	}

}
