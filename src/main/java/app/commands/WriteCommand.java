/*
 * Appends a line of text to a file under the console's image root; the writer is opened in append
 * mode and closed by try-with-resources. Fewer than two tokens goes to runFallback.
 */
package app.commands;

import java.io.IOException;
import java.io.OutputStreamWriter;

import app.lexer.TemplateParser;

/**
 * appends a text to the end of a given file
 */
public final class WriteCommand extends BaseCommand {

	WriteCommand() {
		names = new String[]{"write", "output"};
        helpText = "white%%Help File: %1$s\n"
                 + "blue%%- Usage: %1$s [filename] [text]\n"
                 + "grey%%- [text] - Add text to the end of the specified file [filename].\n";
    }

    @Override
	public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
		String[] split = args.trim().split(" +");
		if (split.length > 1) {
			String filename = split[0];
			// The text is everything from one character after the file name, so internal spacing
			// is kept. For example, "log.txt a  b" writes "a  b".
			String text = args.substring(args.indexOf(filename) + filename.length() + 1);
			try (OutputStreamWriter out = console.imageRoot.openWriter(filename, true)) {
				// A newline is added after each call, so repeated writes give one line each.
				out.write(text + "\n");
			} catch (IOException e) {
				// The error is not shown when uiAlreadyContacted is true, so a failed write can
				// pass without any message.
				showError(uiAlreadyContacted, "could not write to file " + filename);
			}
		} else {
            runFallback(uiAlreadyContacted, store, args, parser);
		}
	}
}
