package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

/**
 * The command $PATH.
 */
public final class PathCommand extends BaseCommand {
	
    /**
     * Instantiates a new PathCommand object.
     */
	PathCommand() {
	    names = new String[] { "$path" };
		helpText = "white%%Help File: %1$s\n"
				+ "blue%%- Usage: %1$s\n"
				+ "grey%%- Display the contents of the %1$s variable. This contains the directories\n"
				+ "grey%%- that are searched for commands, in that order.\n";
	}
		
	/**
	 * Executes the $PATH command. Displays the contents of the $PATH variable.
	 *
	 * @param silent  the silent
	 * @param command the command
	 * @param params  the params
	 * @param scriptEngine the template parser
	 */
	@Override
	public final void execute(boolean silent, String command, String params, TemplateParser scriptEngine) {
		// Splitting a blank string gives one empty element, so any non-blank text counts as a
		// parameter. Such input gets an error and then the fallback.
		String paths[] = params.trim().split(" +");
        if (paths.length > 0 && !paths[0].equals("")) {
            showError(silent, command + " does not take any parameters.");
            runFallback(silent, command, params, scriptEngine);
            return;
        }
        // Prints the saved path, or "." when none is saved.
        final String path = SettingsManager.getUserSetting("ds.user.path", ".");
        console.printInfo(path);
	}
}
