/*
 * Prints today's date in the default locale's date format.
 */
package app.commands;

import app.lexer.TemplateParser;
import java.text.DateFormat;
import java.util.Date;

public final class DateCommand extends BaseCommand {
	DateCommand() {
		names = new String[] { "date" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s\ngrey%%- Displays the current system date\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		// After trimming, blank args split to one empty element, so only a real argument gets an
		// error; the date is printed either way.
		if (args.trim().split(" +")[0].length() > 0)
			showError(silent, (cmd + " does not take any parameters.\n"));
		showMessage(silent, ("Date: " + DateFormat.getDateInstance().format(new Date(System.currentTimeMillis())) + "\n"));
	}
}
