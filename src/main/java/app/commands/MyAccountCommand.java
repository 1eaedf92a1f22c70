package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import app.settings.SettingsManager;

import java.util.UUID;

/**
 * This class initializes the myAccount command.
 */
public final class MyAccountCommand extends ScriptCommand {
	
    /**
     * Instantiates a new MyAccount command object.
     */
    MyAccountCommand() {
		names = new String[] { "myaccount", "getmyaccount" };
		help = "white%%Help File: %1$s\n"
		    + "blue%%- Usage: %1$s\n"
		    + "grey%%- Returns your bank account number.\n"
		    + "grey%%- The return value is stored in %%myaccount%%.\n";		
	}
	
    /**
     * Executes the myAccount command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) throws CommandException {	
		// Both names store into the myaccount variable, so getmyaccount also fills %myaccount%.
		super.execute(silent, "myaccount", arguments, scriptEngine);
		Variable var = CommandRegistry.getVariable("myaccount");
		// The random UUID is used only when no account is saved. Saving it right away keeps the
		// same number on every later call.
		String account = SettingsManager.getUserSetting("user.account", UUID.randomUUID().toString());
		SettingsManager.setUserSetting("user.account", account);
		var.value = account;
	}
}
