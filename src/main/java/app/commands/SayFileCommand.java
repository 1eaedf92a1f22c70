/*
 * Reads a whole file through the image root and prints it, or types it with a per-character delay
 * when a delay comes before the filename. The delay may be a number or the name of a variable
 * whose value parses as one. A first word that is neither sends the command to the fallback.
 */
package app.commands;

import java.io.IOException;
import java.io.InputStreamReader;

import app.errors.PathException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

public final class SayFileCommand extends BaseCommand {

	/* package */ SayFileCommand() {
		names = new String[] {"sayfile"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [milliseconds] [filename]\n" +
			"grey%%- [milliseconds] - Number of milliseconds for Dark Signs to wait between\n" +
			"grey%%- displaying each character. 1 second = 1000 milliseconds.\n" +
			"grey%%- [filename] - Each character of this file will be displayed one after the\n" +
			"grey%%- other - each [milliseconds]\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		final String[] parts;
		int offset = 0;
		int timeout = 0;

		if((parts = arguments.trim().split(" +")).length > 1) {
			try {
				final Variable variable;
				// The variable is checked first; the word itself is parsed only when no variable
				// of that name holds a value.
				timeout = (variable = CommandRegistry.getVariable(parts[0])) != null && variable.value != null ?
					Integer.valueOf(variable.value.toString()) :
					Integer.valueOf(parts[0])
				;

				offset = 1;
			} catch(NumberFormatException ignored) {
				this.runFallback(silent, commandName, arguments, parser);
				return;
			}
		}

		// With a single word, offset stays 0, so that word is the filename and the text is printed
		// at once without delay.
		final String filename = parts[offset];
		try(InputStreamReader in = this.console.imageRoot.openReader(filename)) {
			final StringBuilder buffer = new StringBuilder();
			final char[] cache = new char[4096];
			int length;
			while((length = in.read(cache)) > 0)
				buffer.append(cache, 0, length);

			if(parts.length > 1)
				this.console.typeText(timeout, buffer.toString());
			else this.console.println(buffer.toString());
		} catch(IOException | PathException e) {
			this.showError(silent, "cannot read file " + filename);
		}
	}
}
