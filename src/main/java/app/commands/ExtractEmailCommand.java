package app.commands;

/**
 * Sets only names and help text; execution comes from VariableCommand.
 */
public final class ExtractEmailCommand extends VariableCommand {
	ExtractEmailCommand() {
		names = new String[] { "extractemail" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage:  %1$s [text]\n"
				+ "grey%%- If an email address exists in [text], it will be returned.\n"
				+ "grey%%- Useful for idetifying who to reply to in emails.\n"
				+ "grey%%- The return value is stored in %%%1$s%%.\n";
	}
}
