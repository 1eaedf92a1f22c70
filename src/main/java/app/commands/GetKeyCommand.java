/*
 * Waits for one key press and stores its key code in the variable named after the command. If an
 * entry is already queued in CommandRegistry, the first character of the next dequeued entry is
 * used and nothing waits. Otherwise every console key listener is swapped out for a
 * KeyCaptureListener. The calling thread then polls the shared lock until that listener sets
 * keyReceived, restores the old listeners and notifies.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import com.fenrozo.gui.ConsolePane;
import java.awt.event.KeyListener;
import java.math.BigInteger;

/**
 * Waits for a key press and stores the key code in the command's variable.
 */
public final class GetKeyCommand extends ScriptCommand { 
    /**
     * Set to true by KeyCaptureListener while holding lock, and reset to false here after the wait
     * so the next call waits again.
     */
    boolean keyReceived = false;
    /**
     * Static, so every GetKeyCommand and KeyCaptureListener synchronizes on the same monitor.
     */
    static final Object lock = "MUTEX";
    
    GetKeyCommand(){                
        names = new String[]{"getkey"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s [text]\n" +
               "grey%%- Waits for user to press a key. Returns ascii value of key pressed.\n" +
               "grey%%- [text] - Optional display custom text while waiting for key to be\n" +
               "grey%%- pressed. The return value is stored in %%%1$s%%.\n";
    }

    @Override    
    public final void execute(final boolean    silent, 
                              final String     commandName, 
                              final String     commandParameters, 
                              final TemplateParser parser) throws CommandException {
        
        super.execute(silent, commandName, commandParameters, parser);        

        final Variable result = CommandRegistry.getVariable(commandName);
        
        // A queued entry skips the wait entirely: codePointAt(0) reads only its first character,
        // so an entry "ab" stores 97.
        if (CommandRegistry.peekQueue() != null) {
            result.value = BigInteger.valueOf(CommandRegistry.dequeue().codePointAt(0));
        } else {
            if (!commandParameters.trim().isEmpty()) printLine(silent, commandParameters.trim());
            final ConsolePane consolePane = console.console;
            
            // Remove the current KeyListeners
            final KeyListener[] previousListeners = consolePane.getKeyListeners();
            // Every existing listener is detached so the key press reaches only the capture
            // listener; the array is handed over so it can put them back.
            for (KeyListener listener : previousListeners){
                consolePane.removeKeyListener(listener);
            }

            // Add a KeyListener that restores the previous listeners and releases the wait below
            consolePane.addKeyListener(new KeyCaptureListener(this, consolePane, previousListeners, result));

            // Need to wait for key event to take place
            synchronized (lock) {
                // wait(100) wakes at least every 100 ms to recheck keyReceived, so the flag, not
                // the wakeup, ends the loop, even if notifyAll ran before this thread began
                // waiting.
                try {    
                    while (!keyReceived) lock.wait(100);                    
                    keyReceived = false;                    
                } catch (InterruptedException e) { 
                    // Restores the interrupt flag and returns; the capture listener stays attached
                    // until a key is pressed.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
