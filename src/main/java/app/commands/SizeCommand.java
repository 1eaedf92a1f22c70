/*
 * Shows the length in bytes of one file resolved through the image root, or an error if it doesn't
 * exist. When not exactly one name is given, the fallback runs.
 */
package app.commands;

import java.io.File;

import app.lexer.TemplateParser;

public final class SizeCommand extends BaseCommand {

	/* package */ SizeCommand() {
		names = new String[] {"size", "file"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [filename]\n" +
			"grey%%- [filename] - Return information on the file size.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		final String[] files;
		final File file;
		if((files = arguments.trim().split(" +")).length == 1 && !files[0].equals("")) {
			// Only existence is checked, so a directory name also reaches File.length.
			if(!(file = this.console.imageRoot.getFile(files[0])).exists())
				this.showError(silent, "File not found!");
			else this.showMessage(silent, String.valueOf(file.length()));
		} else this.runFallback(silent, commandName, arguments, parser);
	}
}
