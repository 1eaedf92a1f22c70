/*
 * Stores the console's text foreground color as a BigInteger RGB value in the variable named after
 * the command.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.math.BigInteger;

public final class GetColorCommand extends ScriptCommand {
	GetColorCommand() {
		names = new String[] { "getcolor" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s\n" + "grey%%- Returns the current text foreground color.\n"
				+ "grey%%- The return value is stored in %%%1$s%%.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {
		super.execute(silent, cmd, args, parser);

		Variable var = CommandRegistry.getVariable(cmd);
		// Reads the inner console.console component, not console itself; opaque white gives
		// 16777215 once alpha is masked off.
		var.value = BigInteger.valueOf(0xFFFFFF & console.console.getForeground().getRGB());
	}

}
