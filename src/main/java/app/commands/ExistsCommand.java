/*
 * Stores, as a Boolean, whether a path exists under the image root, in the variable named after
 * the command. A directory counts as existing.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.io.File;

public final class ExistsCommand extends ScriptCommand {
	ExistsCommand() {
		names = new String[] { "exists" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s [filename]\n"
				+ "grey%%- Returns 'true' or 'false' depeding on if the specified [filename] exists on\n"
				+ "grey%%- your local system. The return value is stored in %%%1$s%%.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {
		super.execute(silent, cmd, args, parser);
		// The whole trimmed argument is one path, so spaces inside a name are kept.
		File f = console.imageRoot.getFile(args.trim());
		Variable var = CommandRegistry.getVariable(cmd);
		var.value = f.exists();
	}

}
