/*
 * Stores in the store variable whether the argument resolves to a regular file under the console's
 * image root. A blank argument goes to executeFallback instead.
 */
package app.commands;

import java.io.File;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

/*
 * isfile filePath
 */
public final class IsFileCommand extends ScriptCommand {

	IsFileCommand() {
		names = new String[]{"isfile"};
		help = "white%%Help File: %1$s\n"
             + "blue%%- Usage: %1$s [path]\n"
             + "grey%%- Returns 'true' if the specified path is a file, or 'false' if it is\n"
             + "grey%%- a directory. %1$s will return false is path does not exist.\n"
             + "grey%%- The return value is stored in %%%1$s%%.\n";
	}

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) throws CommandException{
    	super.execute(uiAlreadyContacted, store, args, parser);
        // Only the path exactly as typed is checked; unlike isdir, there is no second, lower-cased
        // try.
        File f = new File(console.imageRoot.root, console.imageRoot.resolvePath(args.trim()));

        if (args.trim().equals("")) {
        	executeFallback(uiAlreadyContacted, store, args, parser);
        	return;
        }

        Variable var = CommandRegistry.getVariable(store);
        // File.isFile is false for directories and for paths that do not exist, and the result is
        // stored as a Boolean.
        var.value = f.isFile();
    }
}
