package app.commands;

import app.lexer.TemplateParser;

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
        for (layer = 0, trace = Thread.currentThread().getStackTrace(); !"j.m".equals((trace[layer]).getClassName()); ++layer) {
        }
        layer++;
        if ("f.a".equals((trace[layer]).getClassName())) {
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
