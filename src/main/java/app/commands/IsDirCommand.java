/*
 * Stores in the store variable whether the argument names a directory under the console's image
 * root. The path is resolved first as typed and then lower-cased if that is not a directory. A
 * blank argument goes to executeFallback, and no result is stored.
 */
package app.commands;

import java.io.File;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

/*
 * isdir PATH 
 */
public final class IsDirCommand extends ScriptCommand {

    IsDirCommand() {
        names = new String[]{"isdir"};
        help = " white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [path]\n"
                + "grey%%- Returns 'true' if the specified path is a directory, or 'false' if\n"
                + "grey%%- it is a file. %1$s will return false is path does not exist.\n"
                + "grey%%- The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) throws CommandException{
    	super.execute(uiAlreadyContacted, store, args, parser);
        // The path is resolved as typed, with case kept, as isfile does, else lower-cased, as md
        // makes a folder.
        File f = new File(console.imageRoot.root, console.imageRoot.resolvePath(args.trim()));
        // For example, "Docs" is checked as "Docs" first, and then as "docs" only if "Docs" is not
        // a directory.
        if (!f.isDirectory()) f = new File(console.imageRoot.root, console.imageRoot.resolvePath(args.trim().toLowerCase()));

        // For a blank argument the File objects built above go unused, and nothing is written to
        // the store variable.
        if (args.trim().equals("")) {
        	executeFallback(uiAlreadyContacted, store, args, parser);
        	return;
        }
        
        Variable var = CommandRegistry.getVariable(store);
        // The value is a Boolean taken from the last File tried, so it is false when neither
        // spelling is a directory.
        var.value = f.isDirectory();
    }
}
