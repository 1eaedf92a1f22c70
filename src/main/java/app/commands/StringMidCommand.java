/*
 * Extracts a substring and stores it in the script variable named after the command. Each of the
 * three tokens (source, start and length) is first looked up as a variable and uses that
 * variable's value if it is set; otherwise the token is taken literally.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

public final class StringMidCommand extends ScriptCommand {

    StringMidCommand() {
        names = new String[] { "strmid" };
        help = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [stringvariable] [start_position] [length]\n"
                + "grey%%- Returns part of a string [stringvariable] which must be a variable.\n"
                + "grey%%- %1$s will start at [start_position] in the string and get [length]\n"
                + "grey%%- more characters. The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) throws CommandException {
        String[] params;
        if ((params = arguments.trim().split(" +")).length == 3) {
            try {
                int idx, len;
                String src;
                Variable var;
                if ((var = CommandRegistry.getVariable(params[0])) != null && var.value != null) {
                    src = var.getValue();
                } else {
                    src = params[0];
                }
                if ((var = CommandRegistry.getVariable(params[1])) != null && var.value != null) {
                    // Start positions are one-based, so they are lowered by one to get a string
                    // index.
                    idx = Integer.parseInt(var.value.toString()) - 1;
                } else {
                    idx = Integer.parseInt(params[1]) - 1;
                }
                if ((var = CommandRegistry.getVariable(params[2])) != null && var.value != null) {
                    len = Integer.parseInt(var.value.toString());
                } else {
                    len = Integer.parseInt(params[2]);
                }
                // The end is capped at the string length: source "hello" with start 2 and length
                // 10 gives indices 1 to 5, which is "ello". A start below one, a start more than
                // one past the end, or a negative length throws and leads to the fallback.
                src = src.substring(idx, Math.min(idx + len, src.length()));
                super.execute(silent, command, arguments, script);
                (var = CommandRegistry.getVariable(command)).value = src;
            } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {
                // Non-numeric start or length values also end up here.
                executeFallback(silent, command, arguments, script);
            }
        } else {
            // Any other token count goes straight to fallbackCommand.
            fallbackCommand.execute(silent, command, arguments, script);
        }
    }
}
