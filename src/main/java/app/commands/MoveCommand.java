/*
 * Moves or renames one image file by copying it to the new name and then deleting the source.
 * Exactly two words are required. A missing source, a directory source or an existing destination
 * stops the command with an error before anything is copied.
 */
package app.commands;

import app.lexer.TemplateParser;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import storage.UserFileStore;

public final class MoveCommand extends BaseCommand {
	MoveCommand() {
		names = new String[] { "move", "cut", "rename" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s [filename1] [filename2]\n"
				+ "grey%%- [filename1] - Move and/or rename this file to [filename2]\n"
				+ "grey%%- When operation is complete, [filename1] will be deleted.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		final String[] params;
		if ((params = args.trim().split(" +")).length != 2) {
			dispatcher.execute(silent, cmd, args, parser);
			return;
		}

		// Resolve source and destination
		UserFileStore files = console.imageRoot;
		String src = params[0];
		String dst = params[1];
		File srcFile = files.getFile(src);
		File dstFile = files.getFile(dst);

		// Source file doesn't exist
		if (!srcFile.exists() || srcFile.isDirectory()) {
			showError(silent, (src + " does not exist"));
			return;
		}

		// Destination file already exist
		if (dstFile.exists()) {
			showError(silent, (dst + " already exist"));
			return;
		}

		// Copy the file, then remove the source
		try {
			// The source is deleted only when copyRecursive returns true. An IOException from
			// either step names the alias used, for example "error: could not cut a to b".
			if (files.copyRecursive(srcFile, dstFile, false))
				Files.delete(srcFile.toPath());
		} catch (IOException err) {
			showError(silent, ("error: could not " + cmd + " " + src + " to " + dst));
		}
	}
}
