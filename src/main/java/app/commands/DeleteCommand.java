/*
 * Deletes the plain files under the image root that match a name or pattern. It lists the matches
 * first, then deletes them one by one. Directories are dropped from the list, so a name that
 * matches only folders reports "not found".
 */
package app.commands;

import app.lexer.TemplateParser;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public final class DeleteCommand extends BaseCommand {
	DeleteCommand() {
		names = new String[] { "del", "delete", "rm" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s [filename]\ngrey%%- [filename] - Delete an existing file.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		List<File> files = console.imageRoot.listMatching(args.trim());
		files.removeIf(File::isDirectory);

		// Check if file exist
		if (files.isEmpty()) {
			showError(silent, args.trim() + " not found");
			return;
		}

		// Delete file
		for (File f : files) {
			// The first match under the root's system folder ends the command. Files that come
			// before it in list order are already deleted, and no count is printed.
			if (f.getParentFile().toPath().startsWith(console.imageRoot.root.getAbsolutePath() + "/system")) {
				showError(silent, "System files are delete protected");
				return;
			} else
				try {
					Files.delete(f.toPath());
				} catch (IOException err) {
					showError(silent, "Can not delete file " + args.trim());
				}
		}

		showMessage(silent, files.size() + " File[s] deleted");
	}
}
