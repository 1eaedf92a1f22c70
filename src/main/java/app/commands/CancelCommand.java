/*
 * Suspends or resumes the running script when given exactly one token, "true" or "false" in any
 * case. Other single tokens, blank input and several tokens do nothing.
 */
package app.commands;

import app.lexer.RootNode;
import app.lexer.TemplateParser;
import console.ConsoleKeyHandler;

public final class CancelCommand extends BaseCommand {

    CancelCommand() {
        names = new String[] { "cancel" };
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        String[] params;
        if ("".equals(arguments.trim())) {
            return;
        }
        if ((params = arguments.trim().split(" +")).length != 1) {
            return;
        }
        StackTraceElement[] trace;
        int layer;
        // Walks the call stack to the first RootNode frame. The frame just above it shows who
        // started execution, and a ConsoleKeyHandler there means the command was typed at the
        // console, so it is refused.
        for (layer = 0, trace = Thread.currentThread().getStackTrace(); !RootNode.class.getName().equals((trace[layer]).getClassName()); ++layer) {
        }
        layer++;
        if (ConsoleKeyHandler.class.getName().equals((trace[layer]).getClassName())) {
            console.printError(command + " can only be called from a script");
            return;
        }
        if ("true".equalsIgnoreCase(params[0])) {
            script.setSuspended(true);
        } else if ("false".equalsIgnoreCase(params[0])) {
            script.setSuspended(false);
        }
    }
}
