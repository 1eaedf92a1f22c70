/*
 * One-shot key listener for PauseCommand: the first key press restores the saved listeners to the
 * console pane and sets dismissed under PauseCommand.LOCK, waking the wait in execute.
 */
package app.commands;

import com.fenrozo.gui.ConsolePane;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class PauseKeyListener extends KeyAdapter {
    private ConsolePane window;
    private KeyListener[] savedListeners;
    private PauseCommand owner;

    PauseKeyListener(PauseCommand owner, ConsolePane window, KeyListener[] savedListeners) {
    	this.owner = owner;
        this.window = window;
        this.savedListeners = savedListeners;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        // Removing itself first means later presses go only to the restored listeners.
        window.removeKeyListener(this);
        for (KeyListener l : savedListeners) {
            window.addKeyListener(l);
        }
        synchronized (PauseCommand.LOCK) {
        	owner.dismissed = true;
        	PauseCommand.LOCK.notifyAll();
        }
    }
}
