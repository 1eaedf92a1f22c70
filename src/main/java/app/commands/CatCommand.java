/*
 * Prints a text file from the console's file store. The file is read in chunks of 4096 chars into
 * one builder, which is then printed in a single call. A missing file or a path error reports
 * "does not exist", other I/O errors report a read error, and blank input goes to the dispatcher.
 */
package app.commands;

import app.errors.PathException;
import app.lexer.TemplateParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CatCommand extends BaseCommand {

    CatCommand() {
        names = new String[] { "cat", "view" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [filename]\n"
                + "grey%%- [filename] - Load an ascii file into the console.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        if (arguments.trim().equals("")) {
            dispatcher.execute(silent, command, arguments, script);
            return;
        }
        try {
            InputStreamReader reader = console.imageRoot.openReader(arguments.trim());

            try {
                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[4096];

                int rc;
                // Reading also stops once script.isReady() returns true; only the text read up to
                // then is printed.
                while ((rc = reader.read(buffer)) >= 0 && !script.isReady()) {
                    builder.append(buffer, 0, rc);
                }
                console.println(builder.toString());
            } catch (Throwable throwable) {
                try {
                    reader.close();
                } catch (Throwable throwable1) {
                    throwable.addSuppressed(throwable1);
                }
                throw throwable;
            }
            reader.close();
        } catch (FileNotFoundException | PathException ex) {
            showError(silent, arguments.trim() + " does not exist");
        } catch (IOException ex) {
            showError(silent, "error while reading file (" + arguments.trim() + ")");
        }
    }
}
