package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.settings.SettingsManager;

/**
 * This class initializes the getFont command.
 */
public final class GetFontCommand extends ScriptCommand {
	
    /**
     * Instantiates a new GetFont command object.
     */
    GetFontCommand() {
		names = new String[] { "getfont" };
		help = "white%%Help File: %1$s\n"
				    + "blue%%- Usage: %1$s\n"
				    + "grey%%- Returns the current Font\"\n"
				    + "grey%%- The return value is stored in %%%1$s%%.\n";
		
	}
	
    /**
     * Executes the GetFont command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) throws CommandException {
		// The base call comes first. The saved font setting then goes into the variable named
		// after the command, or "DialogInput 12" when nothing is saved.
		super.execute(silent, command, arguments, scriptEngine);
		(CommandRegistry.getVariable(command)).value = SettingsManager.getUserSetting("ds.console.font", "DialogInput 12");
	}
}
