/*
 * Prints the version, the version date and the author, read from system settings. Each setting
 * falls back to "unknown" when it is missing. The arguments are ignored, and printInfo is called
 * even when uiAlreadyContacted is true.
 */
package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;

/**
 * prints projects version information
 *
 */
public final class VersionCommand extends BaseCommand {

    VersionCommand() {
        names = new String[]{"version"};
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s\n"
                + "grey%%- Displays Dark Signs %1$s information.\n";
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
    	String unknown = "unknown";
        console.printInfo("-= Dark Signs J Console =-\n"
            + "Version: " + SettingsManager.getSystemSetting( "ds.version", unknown) + " - " + 
            	SettingsManager.getSystemSetting( "ds.version.date", unknown) + "\n" + 
            	"Author: " + SettingsManager.getSystemSetting( "ds.version.author", unknown));
    }
}
