/*
 * Switches the game screen to windowed mode through the top-level Application. All the work runs
 * later on the Swing event thread, so execute returns before the window changes.
 */
package app.commands;

import com.fenrozo.Application;

import java.awt.Container;

import javax.swing.SwingUtilities;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

/*
 * win [width] [height]
 */
public final class WindowedCommand extends BaseCommand {

    WindowedCommand() {
        names = new String[]{"windowed", "win"};
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [width] [height]\n"
                + "grey%%- [width] [height] Optional: sets the window size (default:800x600)\n"
                + "grey%%- Switch the gamescreen to Windowed mode.\n";
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
        SwingUtilities.invokeLater(() -> {
            // -1 is what placeWindow receives when no size was given or parsing failed.
            int width = -1;
            int height = -1;

            String[] split = args.trim().split(" +");
            // A size is read only from exactly two tokens. Parsing is in order, so "800 abc"
            // leaves width 800 and height -1.
            if (split.length == 2) {
                try {
                    width = Integer.parseInt(split[0]);
                    height = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {

                }
            }
            Container top = console.window.getTopLevelAncestor();
            // If the panel is not inside an Application, nothing changes and ds.windowed is not
            // saved.
            if (top instanceof Application) {
                ((Application) top).placeWindow(width, height);
                // The windowed setting is saved only after placeWindow has been called.
                SettingsManager.setSystemSetting("ds.windowed", Boolean.TRUE);
            }
        });
    }
}
