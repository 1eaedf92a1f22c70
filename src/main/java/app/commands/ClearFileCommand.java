/*
 * Empties a file in the console's file store by opening a writer with append turned off and
 * writing an empty string. Exactly one token is required; otherwise the fallback runs.
 */
package app.commands;

import app.lexer.TemplateParser;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class ClearFileCommand extends BaseCommand {

    ClearFileCommand() {
        names = new String[] { "cldo" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [filename]\n"
                + "grey%%- Clears the contents of a file.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        String[] xt;
        if ((xt = arguments.trim().split(" +")).length == 1) {
            String fileName = xt[0];

            try {
                OutputStreamWriter outputStream = console.imageRoot.openWriter(fileName, false);

                try {
                    // The written string is empty, so any change to the file comes from opening
                    // the writer with append off.
                    outputStream.write("");
                } catch (Throwable throwable) {
                    // The writer is closed on failure, any close failure is attached as
                    // suppressed, and the original is rethrown.
                    try {
                        outputStream.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                    throw throwable;
                }
                outputStream.close();
            } catch (IOException iOException) {
                // I/O errors end the command without a message.
                return;
            }
            return;
        }
        runFallback(silent, command, arguments, script);
    }
}
