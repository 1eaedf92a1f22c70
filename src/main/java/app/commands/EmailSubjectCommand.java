/*
 * Stores the trimmed argument text as the email subject in the script variable named after the
 * command, after the superclass execute runs. Blank or whitespace-only arguments change nothing
 * and show no message.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

public final class EmailSubjectCommand extends ScriptCommand {

    EmailSubjectCommand() {
        names = new String[] { "subject" };
        help = "white%%Help File: %1$s\n"
                + "blue%%- Usage:  %1$s [text]\n"
                + "grey%%- Set the email %1$s to [text].\n"
                + "grey%%- The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) throws CommandException {
        if (!arguments.trim().equals("")) {
            super.execute(silent, command, arguments, script);
            CommandRegistry.getVariable(command).value = arguments.trim();
        }
    }
}
