/*
 * Creates a file in the console's file store, or updates its modification time, by passing the
 * resolved File to Guava's Files.touch. Exactly one non-blank token is needed; otherwise the
 * dispatcher takes over.
 */
package app.commands;

import app.lexer.TemplateParser;
import com.google.common.io.Files;

import java.io.IOException;

public final class TouchCommand extends BaseCommand {

    TouchCommand() {
        names = new String[] { "touch" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [filename]\n"
                + "grey%%- [filename] - Touch an existing file - a new file will be created if the\n"
                + "grey%%- specified file does no exist.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        String[] params;
        if ("".equals((params = arguments.trim().split(" +"))[0].trim()) || params.length != 1) {
            dispatcher.execute(silent, command, arguments, script);
            return;
        }
        // With only one token, the trimmed arguments are the same as that token.
        String file = arguments.trim();

        try {
            Files.touch(console.imageRoot.getFile(file));
        } catch (IOException ex) {
            // I/O errors give a fixed message, while runtime errors show their own message.
            showError(silent, "I/O Error on file creation.");
        } catch (RuntimeException runtimeException) {
            showError(silent, runtimeException.getMessage());
        }
    }
}
