package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

/**
 * This class initializes the myPassword command.
 */
public final class MyPasswordCommand extends ScriptCommand {
	
    /**
     * Instantiates a new MyPassword command object.
     */
    MyPasswordCommand() {
        names = new String[]{"mypassword"};
		help = "white%%Help File: %1$s\n"
		    + "blue%%- Usage: %1$s\n"
		    + "grey%%- Returns your user password.\n"
		    + "grey%%- The return value is stored in %%%1$s%%.\n";			    
		
	}
		
    /**
     * Executes the myPassword command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) throws CommandException {
		// The base call runs first. The variable then gets the console's password field.
		// Arguments are ignored.
		super.execute(silent, command, arguments, scriptEngine);
		(CommandRegistry.getVariable(command)).value = console.password;
	}
}
