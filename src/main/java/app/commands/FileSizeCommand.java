/*
 * Stores the byte length of one image file as a BigInteger in the variable named after the
 * command.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.math.BigInteger;

public final class FileSizeCommand extends ScriptCommand {
	FileSizeCommand() {
		names = new String[] { "filesize" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s [filename]\n"
				+ "grey%%- Returns the complete text from the specified file stored on\n"
				+ "grey%%- your local system. The return value is stored in %%%1$s%%.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {
		super.execute(silent, cmd, args, parser);
		Variable var = CommandRegistry.getVariable(cmd);
		String[] params;
		if ((params = args.trim().split(" +")).length != 1) {
			executeFallback(silent, cmd, args, parser);
			return;
		}
		// File.length() returns 0 for a missing file, so a wrong name stores 0 instead of raising
		// an error.
		var.value = BigInteger.valueOf(console.imageRoot.getFile(params[0]).length());
	}

}
