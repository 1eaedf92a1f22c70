/*
 * Sets the window title to the arguments exactly as given, without trimming. Blank or
 * whitespace-only input goes to the dispatcher instead.
 */
package app.commands;

import app.lexer.TemplateParser;

public final class CaptionCommand extends BaseCommand {

    CaptionCommand() {
        names = new String[] { "cap" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [text]\n"
                + "grey%%- [text] - Set the top window caption.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        if (arguments.trim().equals("")) {
            dispatcher.execute(silent, command, arguments, script);
        } else {
            console.setTitle(arguments);
        }
    }
}
