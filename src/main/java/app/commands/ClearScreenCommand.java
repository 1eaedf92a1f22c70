/*
 * Clears the console screen through the console's inner console object, ignoring any arguments;
 * both "clear" and "cls" lead here.
 */
package app.commands;

import app.lexer.TemplateParser;

public final class ClearScreenCommand extends BaseCommand {

    ClearScreenCommand() {
        names = new String[] { "clear", "cls" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s\n"
                + "grey%%- Clears the screen.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        console.console.clearScreen();
    }
}
