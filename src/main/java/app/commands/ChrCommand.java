/*
 * Turns a number from 1 to 255 into the one-character string with that code and stores it in the
 * script variable named after the command; "65" gives "A". Out-of-range, empty or non-numeric
 * input leaves the variable unchanged and shows nothing.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

public final class ChrCommand extends ScriptCommand {

    ChrCommand() {
        names = new String[] { "chr" };
        help = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [1 - 255]\n"
                + "grey%%- You must specify a numeric value from 1 to 255 with the %1$s\n"
                + "grey%%- function. %1$s will return the ascii character from the value.\n"
                + "grey%%- The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) throws CommandException {
        try {
            int c;
            // The length check uses the untrimmed arguments, but the number is parsed after
            // trimming, so " 65 " still works.
            if (arguments.length() > 0 && (c = Integer.parseInt(arguments.trim())) > 0 && c < 256) {
                super.execute(silent, command, arguments, script);
                CommandRegistry.getVariable(command).value = "" + (char) c;
            }
        } catch (NumberFormatException ignored) {
            // Deliberately empty
        }
    }
}
