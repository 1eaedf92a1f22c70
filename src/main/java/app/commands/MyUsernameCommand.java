package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

/**
 * This class initializes the myUsername command.
 */
public final class MyUsernameCommand extends ScriptCommand {
	
    /**
     * Instantiates a new MyUsername command object.
     */
    MyUsernameCommand() {
        names = new String[]{"myusername"};
		help = "white%%Help File: %1$s\n"
		    + "blue%%- Usage: %1$s\n"
		    + "grey%%- Returns your username.\n"
		    + "grey%%- The return value is stored in %%%1$s%%.\n";			    
		
	}
		
    /**
     * Executes the myUsername command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) throws CommandException {
		// The base call runs first. The variable then gets the console's userName field.
		// Arguments are ignored.
		super.execute(silent, command, arguments, scriptEngine);
		(CommandRegistry.getVariable(command)).value = console.userName;
	}
}
