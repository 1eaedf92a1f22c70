/*
 * Counts the characters in one line of a file and stores the count as a BigInteger in the script
 * variable named after the command. Exactly two tokens are required, a file name and a one-based
 * line number; otherwise the fallback runs.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigInteger;

public final class CharsInLineCommand extends ScriptCommand {

    CharsInLineCommand() {
        names = new String[] { "charsinline" };
        help = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [filename] [linenumber]\n"
                + "grey%%- Returns the number of characters in the specified line of\n"
                + "grey%%- the file [filename]. The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) throws CommandException {
        String[] params;
        if ((params = arguments.trim().split(" +")).length == 2) {
            // An IOException from opening or reading ends the command and leaves the variable
            // unchanged.
            try {
                InputStreamReader reader = console.imageRoot.openReader(params[0]);

                try (LineNumberReader lineNumberReader = new LineNumberReader(reader)) {
                    int n = Integer.parseInt(params[1]);
                    String line = "";
                    // The line number count rises by one for each line read, so the loop stops
                    // after reading line n; for n = 3 it reads three lines and keeps the third.
                    // For n of zero or less nothing is read, and the empty start value gives 0.
                    while (line != null && lineNumberReader.getLineNumber() < n) {
                        line = lineNumberReader.readLine();
                    }
                    super.execute(silent, command, arguments, script);
                    Variable ro = CommandRegistry.getVariable(command);
                    if (line != null) {
                        ro.value = BigInteger.valueOf(line.length());
                    } else {
                        // Past the end of the file readLine returns null, so the stored count is
                        // zero.
                        ro.value = BigInteger.ZERO;
                    }
                } catch (Throwable throwable) {
                    try {
                        reader.close();
                    } catch (Throwable throwable1) {
                        throwable.addSuppressed(throwable1);
                    }
                    throw throwable;
                }
                reader.close();
            } catch (IOException iOException) {}
        } else {
            executeFallback(silent, command, arguments, script);
        }
    }
}
