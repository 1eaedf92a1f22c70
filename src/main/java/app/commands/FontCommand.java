/*
 * Switches the console font to one decoded from the argument string, and saves that string under
 * "ds.console.font".
 */
package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

import java.awt.Font;

public final class FontCommand extends BaseCommand {

    FontCommand() {
        names = new String[] { "font", "changefont" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [font]\n"
                + "grey%%- Changes current font to any font installed.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        if ("".equals(arguments)) {
            runFallback(silent, command, arguments, script);
            return;
        }
        Font f = Font.decode(arguments.trim());

        // Font.decode falls back to a default family for unknown names, so the font is accepted
        // only when the argument contains the decoded family name. "Monospaced-BOLD-14" decodes to
        // Monospaced and passes.
        if (arguments.trim().toLowerCase().contains(f.getFamily().toLowerCase())) {
            console.setConsoleFont(f);
            SettingsManager.setUserSetting("ds.console.font", arguments.trim());
        } else {
            showError(silent, "Font " + arguments.trim() + "is not available");
        }
    }
}
