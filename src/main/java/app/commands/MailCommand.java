/*
 * Opens the email program by running a fixed script through the registry's run command, always
 * non-silently; the arguments and the silent flag are ignored.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

/**
 * The Class MailCommand.
 */
public final class MailCommand extends BaseCommand {

	/**
	 * Instantiates a new mail command.
	 */
	MailCommand() {
		names = new String[] { "mail" };
		helpText = "white%%Help File: %1$s\n" + "blue%%- Usage: %1$s\n" + "grey%%- Open the Dark Signs Email Program\n";
	}

	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine)
			throws CommandException {

		CommandRegistry.execute(false, "run", "/system/email/data/email.script", scriptEngine);
	}

}
