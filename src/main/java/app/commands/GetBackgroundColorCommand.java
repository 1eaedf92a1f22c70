/*
 * Stores the console background color as a BigInteger RGB value in the variable named after the
 * command.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.math.BigInteger;

public final class GetBackgroundColorCommand extends ScriptCommand {
	GetBackgroundColorCommand() {
		names = new String[] { "getbgcolor" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s\n" + "grey%%- Returns the current background color.\n"
				+ "grey%%- The return value is stored in %%%1$s%%.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {
		super.execute(silent, cmd, args, parser);

		Variable var = CommandRegistry.getVariable(cmd);
		// Masking with 0xFFFFFF drops the alpha byte, so opaque red, ARGB 0xFFFF0000, is stored as
		// 16711680.
		var.value = BigInteger.valueOf(0xFFFFFF & console.getBackground().getRGB());
	}

}
