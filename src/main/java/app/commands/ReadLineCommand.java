/*
 * Reads one line of a file and stores its text in the script variable named after the command.
 * Exactly two tokens are needed, a file name and a one-based line number; otherwise the fallback
 * runs.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import storage.UserFileStore;

import java.io.BufferedReader;
import java.io.IOException;

public final class ReadLineCommand extends ScriptCommand {

    ReadLineCommand() {
        names = new String[] { "strline" };
        help = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [filename] [line_number]\n"
                + "grey%%- Returns the text of the specified line number in the file [filename].\"\n"
                + "grey%%- The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) throws CommandException {
        String[] params;
        String fileName;
        if ((params = arguments.trim().split(" +")).length != 2) {
            executeFallback(silent, command, arguments, script);
            return;
        }
        int n = Integer.parseInt(params[1]);
        UserFileStore fileStore = console.imageRoot;
        String line = "";
        fileName = params[0];

        try (BufferedReader reader = new BufferedReader(fileStore.openReader(fileName))) {
            // Reads n lines and keeps the last one, so for n = 2 the second line remains. For n of
            // zero or less nothing is read, and the result is the empty start value.
            while (n > 0 && line != null) {
                line = reader.readLine();
                n--;
            }
        } catch (IOException | RuntimeException runtimeException) {
            throw new CommandException(runtimeException.getMessage());
        }

        // A line number past the end of the file gives an empty string, not null.
        if (line == null) {
            line = "";
        }
        super.execute(silent, command, arguments, script);
        CommandRegistry.getVariable(command).value = line;
    }
}
