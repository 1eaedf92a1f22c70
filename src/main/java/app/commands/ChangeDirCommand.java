/*
 * Changes the current directory of the console's file store and then updates the prompt to the new
 * relative path. The target is the last token of the arguments. A "-p" option only has to be
 * followed by at least two more tokens; the password token itself is not read here.
 */
package app.commands;

import app.lexer.TemplateParser;

import javax.swing.SwingUtilities;

public final class ChangeDirCommand extends BaseCommand {

    ChangeDirCommand() {
        names = new String[] { "cd", "chdir" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [Option] [PATH]\n"
                + "grey%%- [directory] - Changes your current directory.\n"
                + "grey%%- [-p password] - Optionally used if the directory is locked.\n"
                + "grey%%- For a list of directories and files type 'list'.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        String value = "";
        if (command.equalsIgnoreCase(this.names[0]) || command.equalsIgnoreCase(this.names[1])) {
            String[] params = arguments.trim().split(" +");
            int i = 0;
            // Scans every token but the last for "-p". If "-p" is not followed by both a password
            // and a path, the dispatcher takes over: "-p secret docs" passes, but "-p docs" does
            // not.
            while (i < params.length - 1) {
                if ("-p".equalsIgnoreCase(params[i])) {
                    // -p needs a password and a path after it
                    if (i + 2 >= params.length) {
                        dispatcher.execute(silent, command, arguments, script);
                        return;
                    }
                    break;
                }
                i++;
            }
            value = params[params.length - 1];
        }

        // Blank arguments split into one empty token, and a command name that matches neither
        // alias leaves the value empty; in both cases "~" is used.
        if (value.length() == 0) {
            value = "~";
        }
        console.imageRoot.changeDirectory(value);
        String rel = console.imageRoot.relativePath();
        // The path is read first, and the prompt update is then queued on the Swing event thread.
        SwingUtilities.invokeLater(() -> console.setPrompt(rel));
    }
}
