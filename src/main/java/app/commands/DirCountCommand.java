/*
 * Counts the entries listed for a path under the image root. The count is stored as a BigInteger
 * in the variable named after the command.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.io.File;
import java.math.BigInteger;
import java.util.TreeSet;

public final class DirCountCommand extends ScriptCommand {
	DirCountCommand() {
		names = new String[] { "dircount" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s [directory]\n"
				+ "grey%%- Returns the number of files in specified [directory]. Can be used with\n"
				+ "grey%%- the GETFILE variable function. The return value is stored in %%%1$s%%.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {
		super.execute(silent, cmd, args, parser);

		Variable var = CommandRegistry.getVariable(cmd);
		// Collect the files in the path and store their count
		TreeSet<File> files = new TreeSet<>();
		console.imageRoot.listInto(args.trim(), false, files, null);
		// This assumes a variable is registered under cmd; if getVariable returns null, the
		// assignment throws NullPointerException.
		var.value = BigInteger.valueOf(files.size());
	}

}
