package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.ScreenManager;

/**
 * Base functionality shared by the console commands: the aliases, the help
 * text and the output helpers.
 */
public abstract class BaseCommand implements Command {

    /**
     * Shared by all commands; runFallback and unknown list options forward to it.
     */
    protected static CommandDispatcher dispatcher;
    /**
     * Taken from the ScreenManager instance when the class is loaded, and again by
     * CommandRegistry.execute before each command runs.
     */
    protected static ConsolePanel console = ScreenManager.getInstance().consoleScreen;

    /**
     * names[0] is the primary name, used for ordering and the default error message.
     */
    protected String[] names = {"dummy"};
    public String helpText;

    @Override
    public final String[] getNames() {
        return names;
    }

    /**
     * Returns the help text formatted with the given command name, or an empty
     * string when the command has no help text.
     */
    @Override
    public String getHelp(final String cmd) {

    	if (helpText == null) {
    		return "";
    	}
    	// %1$s becomes the command name and %% prints a single %. For cmd "ucase", "%%%1$s%%"
    	// becomes "%ucase%".
    	return String.format(helpText, cmd);

    }

    /**
     * Executes the command. The default implementation reports that the
     * command is not implemented yet.
     *
     * @param uiAlreadyContacted - when true, the output helpers print nothing
     * @param store - name of the variable that receives the return value
     * @param args - everything behind command on the succesfully processed line
     * of script
     */
    @Override
    public void execute(final boolean uiAlreadyContacted, final String store,
            final String args, final TemplateParser parser) throws CommandException {
        // Default for commands without their own execute.
        console.printError(names[0] + " not jet implemented");
    }

    public static void showError(boolean uiAlreadyContacted, String message) {
        if (!uiAlreadyContacted) {
            console.printError(message);
        }
    }

    protected static void showMessage(boolean uiAlreadyContacted, String message) {
        if (!uiAlreadyContacted) {
            console.printInfo(message);
        }
    }

    /**
     * Hands the call over to the dispatcher unless the ui was already
     * contacted.
     *
     * @param uiAlreadyContacted - Was another command already on the way to
     * contact the ui ?
     * @param args - everything behind command on the succesfully processed line
     * of script
     */
    protected static void runFallback(boolean uiAlreadyContacted, String store,
            final String args, TemplateParser p) {
        // Nothing happens when the UI was already contacted.
        if (!uiAlreadyContacted) {
            dispatcher.execute(uiAlreadyContacted, store, args, p);
        }
    }

    @Override
    public int compareTo(Command other) {
        // Orders commands by primary name.
        return names[0].compareTo(other.getNames()[0]);
    }

}
