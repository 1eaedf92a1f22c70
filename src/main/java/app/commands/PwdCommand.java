/*
 * Prints the current directory relative to the image root under three names. The output goes
 * through showMessage, so nothing prints when the UI was already contacted.
 */
package app.commands;

import app.lexer.TemplateParser;

/*
 * pwd, loc and location
 */
public final class PwdCommand extends BaseCommand {

    PwdCommand() {
        names = new String[]{"pwd","loc","location"};
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s\n"
                + "grey%%- Displays your current directory location.\n";
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
        showMessage(uiAlreadyContacted, "Current Directory: " + console.imageRoot.relativePath());
    }

}
