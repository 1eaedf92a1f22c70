/*
 * One-shot key listener for ImageViewCommand: the first key press swaps it back out for the saved
 * listeners and wakes the waiting command.
 */
package app.commands;

import com.fenrozo.gui.ConsolePane;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyRestoreListener extends KeyAdapter {
    private final ConsolePane window;
    private final KeyListener[] savedListeners;
    private ImageViewCommand owner;

    public KeyRestoreListener(ImageViewCommand owner, ConsolePane window, KeyListener[] savedListeners) {
    	this.owner = owner;
        this.window = window;
        this.savedListeners = savedListeners;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        // Removing itself first sends later presses only to the restored listeners.
        window.removeKeyListener(this);
        for (KeyListener l : savedListeners) {
            window.addKeyListener(l);
        }
        // Setting dismissed under LOCK before notifyAll ends the loop in waitForKeyPress.
        synchronized (ImageViewCommand.LOCK) {
        	owner.dismissed = true;
        	ImageViewCommand.LOCK.notifyAll();
        }
    }
}
