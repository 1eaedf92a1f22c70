/*
 * Base for commands that return a value: subclasses call execute first so a variable named after
 * the command exists, then write their result into its value. Output and the fallback are skipped
 * when silent is true.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.ScreenManager;

public abstract class ScriptCommand implements Command {

    protected static CommandDispatcher fallbackCommand;
    /**
     * CommandRegistry.execute reassigns this before each command runs, so output follows the
     * current console screen.
     */
    protected static ConsolePanel console = ScreenManager.getInstance().consoleScreen;
    protected String[] names;
    public String help;
    protected ScriptCommand() {
        names = new String[] {"dummy"};
    }

    @Override
    public final String[] getNames() {
        return names;
    }

    @Override
    public final String getHelp(String command) {
        if (help == null) {
            return "";
        }
        return String.format(help, command);
    }

    @Override
    public void execute(boolean silent, String command, String arguments, TemplateParser script) throws CommandException {
        // Lookup is case-insensitive, so an existing variable is kept with its old value until the
        // subclass overwrites it.
        if (CommandRegistry.getVariable(command) == null) {
            Variable ro;
            (ro = new Variable(3)).name = command.toLowerCase();
            ro.type = 21;
            CommandRegistry.setVariable(command, ro);
        }
    }

    public static void printError(boolean silent, String message) {
        if (!silent) {
            console.printError(message);
        }
    }

    protected static void printLine(boolean silent, String text) {
        if (!silent) {
            console.printInfo(text);
        }
    }

    protected static void executeFallback(boolean silent, String command, String arguments, TemplateParser script) {
        if (!silent) {
            fallbackCommand.execute(silent, command, arguments, script);
        }
    }

    @Override
    public int compareTo(Command o) {
        // Only first names are compared, so sorted sets keep one of two commands whose first names
        // match.
        return this.names[0].compareTo(o.getNames()[0]);
    }
}
