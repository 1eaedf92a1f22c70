/*
 * Prints the current time, formatted for the default locale, and rejects any arguments.
 */
package app.commands;

import app.lexer.TemplateParser;

import java.text.DateFormat;
import java.util.Date;

public final class TimeCommand extends BaseCommand {

    TimeCommand() {
        names = new String[] { "time" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s\n"
                + "grey%%- Displays the current system time\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        String line;
        // Blank arguments split into one empty string, so only real text trips this check; "x" and
        // " now" both fail.
        if (arguments.trim().split(" +")[0].length() > 0) {
            showError(silent, command + " does not take any parameters.\n");
            return;
        }
        // getTimeInstance uses the default style and locale, so the printed format depends on the
        // machine's settings.
        line = "Time: " + DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis()));
        showMessage(silent, line + "\n");
    }
}
