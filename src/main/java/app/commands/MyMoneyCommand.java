package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import app.settings.SettingsManager;

import java.util.Random;

/**
 * This class initializes the getMyMoney command.
 */
public final class MyMoneyCommand extends ScriptCommand {
	
    /**
     * Instantiates a new MyMoney command object.
     */
    MyMoneyCommand() {
		names = new String[] { "getmymoney" };
		help = "white%%Help File: %1$s\n"
		    + "blue%%- Usage: %1$s\n"
		    + "grey%%- Returns your current amount of money.\n"
		    + "grey%%- The return value is stored in %%%1$s%%.\n";		
	}
	
    /**
     * This generator is shared by all instances and used only to seed a first balance.
     */
    private static final Random RANDOM = new Random();
	
    /**
     * Executes the MyMoney command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) throws CommandException {
		super.execute(silent, command, arguments, scriptEngine);
		Variable var = CommandRegistry.getVariable(command);
		// The default is drawn on every call but used only when nothing is saved, giving a first
		// balance from 0 to 4999. Later calls return the saved amount unchanged.
		String money = SettingsManager.getUserSetting("user.account.money", String.valueOf(RANDOM.nextInt(5000)));
		SettingsManager.setUserSetting("user.account.money", money);
		var.value = money;
    }
}
