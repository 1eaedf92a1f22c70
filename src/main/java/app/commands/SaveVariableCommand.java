package app.commands;

import app.lexer.TemplateParser;
import app.lexer.Variable;
import app.settings.SettingsManager;

public final class SaveVariableCommand extends BaseCommand {

	/* package */ SaveVariableCommand() {
		names = new String[] {"savevar"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [variable]\n" +
			"grey%%- Save the variable as a permanent variable, which will be available\n" +
			"grey%%- always in memory, even if the player exits and reloads the game.\n" +
			"grey%%- Related Commands: RETRVAR, KILLVAR\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		// The argument is a variable name. Unknown names are ignored without any message.
		final Variable var = CommandRegistry.getVariable(arguments.trim());
		if(var != null) {
			// The value is saved as text under "ds.stored.variable.<name>", so its original type
			// is not kept. The name is lowercased, as retrvar and killvar read it.
			SettingsManager.setUserSetting("ds.stored.variable." + var.name.toLowerCase(), var.getValue());
		}
	}
}
