package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

/**
 * Automatically connect to the scanner.
 */
public final class ScannerCommand extends BaseCommand {

	/* package */ ScannerCommand() {
		names = new String[] {"scanner"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s\n" +
			"grey%%- Automatically connect to scan.com.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) throws CommandException {
		// Ignores its own arguments and always passes silent as false, acting like typing
		// "connect scan.com".
		CommandRegistry.execute(false, "connect", "scan.com", parser);
    }
}
