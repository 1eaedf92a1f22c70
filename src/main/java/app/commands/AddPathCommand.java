/*
 * Inserts a directory into the user's search path, which is stored as a semicolon-separated list
 * under "ds.user.path" with "." as its default. The arguments are a directory, with backslashes
 * turned into forward slashes, and an optional one-based position. The list is split, the
 * directory is inserted, and the list is joined and saved again.
 */
package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public final class AddPathCommand extends BaseCommand {

    AddPathCommand() {
        names = new String[] { "addpath" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [directory] [position]\n"
                + "grey%%- Add a directory which will be searched for commands.\n"
                + "grey%%- [position] Optional - Position in the $path where the directory\n"
                + "grey%%- should be added. To add the directory to the start of $path, use 1.\n"
                + "grey%%- To view the $path string, use the $path command.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        String dir;
        int toIndex;
        String path = SettingsManager.getUserSetting("ds.user.path", ".");
        String[] params = arguments.trim().split(" +");
        params[0] = params[0].replace("\\", "/");
        int paramLength;
        // More than two tokens, or an empty first token from blank input, go to the fallback
        // handler.
        if ((paramLength = params.length) > 2 || "".equals(params[0])) {
            runFallback(silent, command, arguments, script);
            return;
        }
        List<String> array = new ArrayList();
        for (String item : path.split(";+")) {
            array.add(item);
        }
        // The one-based position becomes a list index and is capped at the list size. For path
        // ".;bin" with position 5, the index 4 is cut to 2, which appends at the end. Without a
        // position the directory is always appended.
        if ((toIndex = (paramLength == 2) ? (Integer.parseInt(params[1]) - 1) : (array.size())) > array.size()) {
            toIndex = array.size();
        }

        // A directory that is already listed leaves the setting unchanged and only shows a
        // message.
        if (array.contains(dir = params[0])) {
            showMessage(silent, "\"" + dir + "\" is already in $path.");
            return;
        }
        console.imageRoot.resolvePath(dir);
        array.add(toIndex, params[0]);
        SettingsManager.setUserSetting("ds.user.path", String.join(";", array));
    }
}
