/*
 * Sets the console text color from an argument parsed by the inherited parseColor. Blank input
 * goes to the fallback, and a value that can't be parsed reports an error. The color is not
 * written to user settings.
 */
package app.commands;

import app.lexer.TemplateParser;

import java.awt.Color;

public final class ForeColorCommand extends ColorCommand {

    ForeColorCommand() {
        names = new String[] { "color", "fcolor", "forecolor" };
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        if ("".equals(arguments.trim())) {
            runFallback(silent, command, arguments, script);
            return;
        }
        Color tc;
        if ((tc = parseColor(arguments.trim())) != null) {
            console.setTextColor(tc);
        } else {
            showError(silent, arguments.trim() + " is no valid color");
        }
    }
}
