package app.commands;

import app.lexer.TemplateParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The mkdir command ("md", "mkdir").
 */
public final class MakeDirectoryCommand extends BaseCommand {
	
    /**
     * Instantiates a new MakeDirectory command object.
     */
	MakeDirectoryCommand() {
	    names = new String[] { "md", "mkdir" };
		helpText = "white%%Help File: %1$s\n" + "blue%%- Usage: %1$s [directory]\n"
				+ "grey%%- [directory] - Create a new folder in the current directory location.\n";
	}

	/**
	 * Executes the "md"/"mkdir" command. 
	 * 
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
	 */
	@Override
	public final void execute(boolean silent, final String command, final String arguments, final TemplateParser scriptEngine) {
		// The name is lower-cased before resolving, so "Foo" creates "foo". The messages below
		// still show the argument as typed.
		final String dirName = arguments.trim().toLowerCase();
	    final File dir = new File(console.imageRoot.root, console.imageRoot.resolvePath(dirName));
	    if (dir.exists()) {
	        if (dir.isDirectory()) {
	            showError(silent, "Directory " + arguments + " already exists");
	        } else {
	            showError(silent, "There is already a File named " + arguments);
	        }
	        return;
	    }
	    try {
			// This creates one level only. It fails when the parent is missing or when the name
			// appeared after the exists check.
			Files.createDirectory(dir.toPath());
		} catch (IOException e) {
            // Every IOException here is reported as a missing parent.
            showError(silent, "Parent directory " + dir.getParent() + " not exists");
		}
	}
}
