/*
 * Turns the console's bold font on or off from an "on" or "off" argument, matched
 * case-insensitively after trimming. Any other value, including an empty one, goes to the fallback
 * handler, which gets the original untrimmed arguments.
 */
package app.commands;

import app.lexer.TemplateParser;

public final class BoldCommand extends BaseCommand {

    BoldCommand() {
        names = new String[] { "bold", "boldfont" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [on/off]\n"
                + "grey%%- Triggers bold font [on] or [off]\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        switch (arguments.trim().toLowerCase()) {
            case "on":
                console.setBold(true);
                break;
            case "off":
                console.setBold(false);
                break;
            default:
                runFallback(silent, command, arguments, script);
                break;
        }
    }
}
