package app.commands;

import app.lexer.TemplateParser;

import com.fenrozo.gui.ConsolePane;

import java.awt.event.KeyListener;

/**
 * The PAUSE command.
 */
public final class PauseCommand extends BaseCommand {
	
	/**
	 * Instantiates a new PAUSE command.
	 */
	PauseCommand() {
		names = new String[] { "pause" };
	}

	/**
	 * As an interned string literal this is the same object as ImageViewCommand.LOCK.
	 */
	final static Object LOCK = "MUTEX";
	
    boolean dismissed = false;

	/**
	 * Executes the PAUSE command.
	 *
	 * @param silent  the silent
	 * @param command the command
	 * @param arguments   the arguments
	 * @param scriptEngine the template parser
	 */
	@Override
	public final void execute(boolean silent, final String command, final String arguments, final TemplateParser scriptEngine) {
        // While commands are queued, the next entry is removed and the prompt is printed without
        // waiting for a key.
        if (CommandRegistry.peekQueue() != null) {
            CommandRegistry.dequeue();
            console.printInfo("[ press any key ]\n");
            return;
        }
        // Key listeners are swapped out so the next key press only ends the pause.
        // PauseKeyListener puts them back.
        final ConsolePane c = console.console;
        final KeyListener[] k = c.getKeyListeners();
        for (KeyListener l : k) {
            c.removeKeyListener(l);
        }
        c.addKeyListener(new PauseKeyListener(this, c, k));
        console.printInfo("[ press any key ]\n");
		// Polls every 100 ms. dismissed is reset so a later pause waits again. An interrupt ends
		// the wait and restores the interrupt flag.
		synchronized (LOCK) {
			try {
				while(!dismissed) {
					LOCK.wait(100);
				}
				dismissed = false;
	        } catch (InterruptedException ie) {
	        	Thread.currentThread().interrupt();
	        }
		} 
	}
}
