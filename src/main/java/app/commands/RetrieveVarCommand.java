package app.commands;

import app.lexer.TemplateParser;
import app.lexer.Variable;
import app.settings.SettingsManager;

/**
 * Reloads one (RETRVAR [variablename]) previously saved variable from
 * persistent store and return it to the localvariable namespace.
 * Does nothing if no variable was saved under that name.
 */
public final class RetrieveVarCommand extends BaseCommand {

	RetrieveVarCommand() {
		names = new String[]{"retrvar"};
        helpText = "white%%Help File: %1$s\n"
                 + "blue%%- Usage: %1$s [variable]\n"
                 + "grey%%- Load a permanently saved variable back into\n"
                 + "grey%%- the main Dark Signs memory. Saved variables will not be usable\n"
                 + "grey%%- until they are retrieved with this function.\n"
                + "grey%%- Related Commands: SAVEVAR, KILLVAR\n";
    }

    @Override
	public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
		String name;
		String line;
		// The name is lowercased to match the key used by killvar. Nothing happens when no value
		// is saved.
		if ((line = SettingsManager.getUserSetting( "ds.stored.variable." + (name = args.trim().toLowerCase()), null)) != null) {
			Variable var;
			// An existing variable keeps its object and type, and only its value is replaced.
			if ((var = CommandRegistry.getVariable(name)) == null) {
				var = new Variable(3);
				var.name = name;
				var.type = 21;
				CommandRegistry.setVariable(name, var);
			}
			// The restored value is always the stored string.
			var.value = line;
		}
	}
}
