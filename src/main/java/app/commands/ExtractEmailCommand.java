package app.commands;

/**
 * Sets only names and help text; execution comes from BaseCommand2.
 */
public final class ExtractEmailCommand extends BaseCommand2 {
	ExtractEmailCommand() {
		names = new String[] { "extractemail" };
		help = "white%%Help File: %1$s\nblue%%- Usage:  %1$s [text]\n"
				+ "grey%%- If an email address exists in [text], it will be returned.\n"
				+ "grey%%- Useful for idetifying who to reply to in emails.\n"
				+ "grey%%- The return value is stored in %%%1$s%%.\n";
	}
}
