/*
 * Removes a directory resolved through the console's image root, for the rd and rmdir names. The
 * arguments are split into an optional -rf flag and a name. A plain Files.delete is tried first;
 * only when that fails because the directory has content and -rf was given does it walk the tree
 * and delete it. Every error goes to showError, and a missing name goes to the fallback.
 */
package app.commands;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import app.lexer.TemplateParser;

public final class RemoveDirectoryCommand extends BaseCommand {

	/* package */ RemoveDirectoryCommand() {
		names = new String[] {"rd", "rmdir"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [-rf] [directory]\n" +
			"grey%%- [directory] - Remove or delete a directory.\n" +
			"grey%%- [-rf] Optional - Delete directory even if it contains files.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		boolean rf = false;
		String name = null;
		// Splits on runs of spaces. "-rf" may appear anywhere, and the last other token is taken
		// as the directory name. The name stays null or empty when no other token is given.
		for(String real : arguments.trim().split(" +")) {
			if("-rf".equalsIgnoreCase(real)) rf = true;
			else name = real;
		}

		if(name != null && !name.isEmpty()) {
			final File fileToDelete = this.console.imageRoot.getFile(name);
			if(fileToDelete.isDirectory()) {
				try {
					Files.delete(fileToDelete.toPath());
				} catch(DirectoryNotEmptyException e) {
					// Reverse order of the walked paths puts each child before its parent, so each
					// directory is already empty when its own delete runs; the results of
					// File.delete are not checked.
					if(rf) try(Stream<Path> paths = Files.walk(fileToDelete.toPath())) {
						paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
					} catch(IOException e1) {
						this.showError(silent, e1.getMessage());
					}
					else this.showError(silent, "Directory " + name + " is not empty");
				} catch(IOException e) {
					this.showError(silent, "Could not delete Directory " + name);
				}
			} else this.showError(silent, name + " is not a Directory");
		} else {
			this.runFallback(silent, commandName, arguments, parser);
		}
	}
}
