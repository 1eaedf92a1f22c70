package app.commands;

import app.errors.PathException;
import app.lexer.TemplateParser;

import storage.UserFileStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * This class initializes the Merge command.
 */
public final class MergeCommand extends BaseCommand {
	
	/**
	 * The copy buffer holds 1024 chars and is reused by every call on this instance.
	 */
	private char[] buffer = new char[1024];

	/**
	 * Instantiates a new Merge command object.
	 */
	MergeCommand() {
		names = new String[] { "merge" };
		helpText = "white%%Help File: %1$s\n" + "blue%%- Usage: %1$s [filename1] [filename2]\n" + 
		           "grey%%- [filename2] - Append all text data from this file onto the end\n" + 
				   "grey%%- of another file [filename1].\n";
	}
	
	/**
	 * Executes the Merge command.
	 *
	 * @param silent specified as Silent
	 * @param command typed in console window
	 * @param arguments the user specified in console
	 * @param scriptEngine the template parser
	 */
	@Override
	public final void execute(final boolean silent, final String command, final String arguments, final TemplateParser scriptEngine) {
        String[] params;
        // Exactly two names are needed. Anything else goes to the fallback.
        if ((params = arguments.trim().split(" +")).length == 2) {
            final String file1 = params[0];
			final String file2 = params[1];
			
			final UserFileStore store = console.imageRoot;
			// Reads from the second name and appends to the first. Both streams close even when
			// copying fails.
			try (InputStreamReader input = store.openReader(file2); 
					OutputStreamWriter output = store.openWriter(file1, true)) {
				int amount;
				// read returns -1 at end of stream. With a non-empty buffer it never returns 0, so
				// the loop copies everything.
				while ((amount = input.read(buffer)) > 0) {
					output.write(buffer, 0, amount);
				}
				showMessage(silent, "Files Merged Successfully");
			} catch (IOException | PathException e) {
				// Every I/O failure, including a missing first file, gives this same message.
				showError(silent, "Unknown File Error Occurred");
			}
        } else runFallback(silent, command, arguments, scriptEngine);
	}
}
