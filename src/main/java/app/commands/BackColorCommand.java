/*
 * Sets the console background from an argument parsed by the inherited parseColor, and saves the
 * color's packed RGB int under "ds.console.bgcolor". Blank input goes to the fallback, and a value
 * that can't be parsed reports an error instead.
 */
package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

import java.awt.Color;

public final class BackColorCommand extends ColorCommand {

    BackColorCommand() {
        names = new String[] { "bgcolor", "backcolor" };
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        if ("".equals(arguments.trim())) {
            runFallback(silent, command, arguments, script);
            return;
        }
        Color c;
        if ((c = parseColor(arguments.trim())) != null) {
            console.setBackgroundColor(c);
            SettingsManager.setUserSetting("ds.console.bgcolor", c.getRGB());
        } else {
            showError(silent, arguments.trim() + " is no valid color");
        }
    }
}
