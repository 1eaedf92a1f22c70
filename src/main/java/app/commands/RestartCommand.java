/*
 * Reinitialises the console through initConsole. The arguments are ignored, and the call is made
 * even when uiAlreadyContacted is true.
 */
package app.commands;

import app.lexer.TemplateParser;

/*
 * restart command
 */
public final class RestartCommand extends BaseCommand {

    RestartCommand() {
        names = new String[]{"restart"};
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s\n"
                + "grey%%- Restart your Dark Signs session.\n";
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
        console.initConsole();
    }
}
