/*
 * One-shot key listener installed by GetKeyCommand. On the first key press it detaches itself,
 * puts back the listeners it was given, writes the key code into the result variable and wakes the
 * waiting command.
 */
package app.commands;

import app.lexer.Variable;
import com.fenrozo.gui.ConsolePane;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigInteger;

final class KeyCaptureListener extends KeyAdapter{
    private ConsolePane   window;
    private KeyListener[] previousListeners;
    private Variable      result;        
    private GetKeyCommand owner; 
    
    KeyCaptureListener(final GetKeyCommand owner, final ConsolePane window, final KeyListener[] previousListeners, final Variable result){
        super();
        this.owner  = owner;
        this.window = window;
        this.previousListeners = previousListeners;
        this.result = result;
    }
    
    @Override
    public final void keyPressed(KeyEvent e) {            
        // Removing itself first means any later key press goes only to the restored listeners.
        window.removeKeyListener(this);

        for (KeyListener listener : previousListeners) {
            window.addKeyListener(listener);
        }

        // getKeyCode gives the virtual key code, not the typed character, so pressing A stores 65
        // here while a queued "a" stores 97.
        result.value = new BigInteger(String.valueOf(e.getKeyCode()));

        // The flag is set and notifyAll is called while holding the same lock the command waits
        // on, so the waiting loop sees the change.
        synchronized (GetKeyCommand.lock) {
            owner.keyReceived = true;
            GetKeyCommand.lock.notifyAll();
        }
    }    
}
