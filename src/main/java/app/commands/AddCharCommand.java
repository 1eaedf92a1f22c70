/*
 * Appends one character to a file in the console's file store. The arguments are split on runs of
 * spaces into a file name and a string, and only the first character of the second token is
 * written, with the writer opened in append mode. With fewer than two tokens the fallback handler
 * runs instead.
 */
package app.commands;

import app.lexer.TemplateParser;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class AddCharCommand extends BaseCommand {

    AddCharCommand() {
        names = new String[] { "addchar" };
        helpText = "white%%Help File: Addchar\n"
                + "blue%%- Usage: addchar [filename] [character]\n"
                + "grey%%- [character] - A string, of which the first character will be\n"
                + "grey%%- appended to the specified [filename].\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        String[] xt;
        // Tokens after the second are ignored, so "log.txt abc x" appends just 'a' to log.txt.
        if ((xt = arguments.trim().split(" +")).length > 1) {
            String fileName = xt[0];

            try {
                OutputStreamWriter outputStream = console.imageRoot.openWriter(fileName, true);

                try {
                    outputStream.append(xt[1].charAt(0));
                } catch (Throwable throwable) {
                    try {
                        outputStream.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                    throw throwable;
                }
                outputStream.close();
            } catch (IOException iOException) {
                // I/O errors end the command without any message.
                return;
            }
            return;
        }
        runFallback(silent, command, arguments, script);
    }
}
