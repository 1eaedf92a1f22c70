package app.commands;

import app.lexer.TemplateParser;

/**
 * Sleeps for a given amount of milliseconds
 */
public final class WaitCommand extends BaseCommand {

	WaitCommand() {
		names = new String[]{"wait", "sleep"};
	}

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {
        try {
            // With no argument it sleeps 1000 ms. A non-numeric argument skips the sleep entirely,
            // because the number is parsed first; a negative one too, as sleep refuses it.
            long sleepTime = 1000;// 1 second
            if (!args.trim().equals("")) {
                sleepTime = Long.parseLong(args.trim());
            }
            Thread.sleep(sleepTime);
        } catch (IllegalArgumentException e) {

        } catch (final InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
