package app.commands;

/**
 * (Help) Use this to send an email once you have completed entry of RCPT, SUBJECT, BODY, and FILE variable functions
 */
public final class SendMailHelpCommand extends BaseCommand {

	/* package */ SendMailHelpCommand() {
		// Supplies only names and help text for "sendmail"; no behaviour of its own is defined
		// here.
		names = new String[] {"sendmail"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s\n" +
			"grey%%- Use this to send an email once you have completed entry of\n" +
			"grey%%- RCPT, SUBJECT, BODY, and FILE variable functions.\n" +
			"grey%%- Refer to the end of the variable functions manual for more information.\n"
		;
	}
}
