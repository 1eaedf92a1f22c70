/*
 * Clears saved variables from the user settings under the key prefix "ds.stored.variable.". With
 * "-a" it clears every key that findUserSettingKeys returns for that prefix, and with a name it
 * clears that single key. An empty argument goes to runFallback.
 */
package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

/**
 * Removes one (KILLVAR [variablename]) or all (KILLVAR -a) saved variables
 * permanently.
 */
public final class KillVarCommand extends BaseCommand {

    KillVarCommand() {
        names = new String[]{"killvar"};
        helpText = "white%%Help File: %1$s\n"
                 + "blue%%- Usage: %1$s [variable]\n"
                 + "grey%%- Completely remove a save variable from memory.\n"
                 + "grey%%- Related Commands: SAVEVAR, RETRVAR\n";
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
        if (args.trim().equals("")) {
            runFallback(uiAlreadyContacted, store, args, parser);
        } else {
            // "-a" is matched with case ignored, so "-A" also clears all saved variables.
            if (args.trim().equalsIgnoreCase("-a")) {
                for (String k : SettingsManager.findUserSettingKeys("ds.stored.variable")) {
                    SettingsManager.setUserSetting(k, null);
                }
            } else {
                // Names are lower-cased, so "Foo" and "foo" refer to the same saved key,
                // "ds.stored.variable.foo".
                String vname = args.trim().toLowerCase();
                // A name with no saved setting is left alone, and no error is reported.
                if (SettingsManager.getUserSetting("ds.stored.variable." + vname, null) != null) {
                    SettingsManager.setUserSetting("ds.stored.variable." + vname, null);
                }
            }
        }
    }
}
