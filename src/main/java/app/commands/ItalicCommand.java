/*
 * Switches the console font's italic mode according to an on or off argument, with case ignored.
 * Any other argument, including none, goes to runFallback, which reaches the dispatcher only when
 * the UI has not been contacted.
 */
package app.commands;

import app.lexer.TemplateParser;

/**
 * turns the terminal font in italic display mode on or off
 */
public final class ItalicCommand extends BaseCommand {

    ItalicCommand() {
        names = new String[]{"italic"};
        helpText = "white%%Help File: %1$s\n"
                 + "blue%%- Usage: %1$s [on/off]\n"
                 + "grey%%- Triggers %1$s font [on] or [off]\n";
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
        // Trimming and lower-casing make " ON " and "Off" valid, but "on off" falls to the
        // default.
        switch (args.trim().toLowerCase()) {
            case "on":
                console.setItalic(true);
                return;
            case "off":
                console.setItalic(false);
                return;
            default:
                runFallback(uiAlreadyContacted, store, args, parser);
        }
    }
}
