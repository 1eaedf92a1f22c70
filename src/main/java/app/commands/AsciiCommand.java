/*
 * Stores the character code of the first argument character as a BigInteger in the script variable
 * named after the command, after the superclass execute has run. Empty arguments do nothing.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

import java.math.BigInteger;

public final class AsciiCommand extends ScriptCommand {

    AsciiCommand() {
        names = new String[] { "asc" };
        help = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [character]\n"
                + "grey%%- Returns the ascii value of the specified value. If a string\n"
                + "grey%%- longer than one character is used, the first character will\n"
                + "grey%%- be taken by the function. The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script)
            throws CommandException {
        if (arguments.length() > 0) {
            super.execute(silent, command, arguments, script);
            // The arguments are not trimmed, so a leading space gives 32, while "A" gives 65.
            CommandRegistry.getVariable(command).value = BigInteger.valueOf(arguments.charAt(0));
        }
    }
}
