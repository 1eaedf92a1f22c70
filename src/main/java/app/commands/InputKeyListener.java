/*
 * Takes over the console's keyboard while an input command waits. Printable characters are typed
 * into the line and editing keys move or delete, and both leave the input open. ENTER on a
 * non-empty line, or an F key that has text, commits the input. Under InputCommand.lock it stores
 * the committed text in InputCommand.lastInput, puts the saved listeners back, sets the owner's
 * inputPending and notifies the waiting command. Ctrl+X, while the parser is active, ends the
 * input with a null value instead.
 */
package app.commands;

import static app.commands.BaseCommand.console;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import app.lexer.TemplateParser;
import com.fenrozo.gui.ConsolePane;

final class InputKeyListener extends KeyAdapter {

    /**
     * This is the command whose inputPending flag signals that the input is finished.
     */
    private InputCommand owner;
    private final TemplateParser context;
    private final ConsolePane field;
    /**
     * These listeners were removed by InputCommand and are restored either by giveKeysBack or by
     * the Ctrl+X path.
     */
    private final KeyListener[] savedListeners;

    public InputKeyListener(InputCommand ic, TemplateParser tp, ConsolePane field, KeyListener[] savedListeners) {
        owner = ic;
        this.context = tp;
        this.field = field;
        this.savedListeners = savedListeners;
    }

    @Override
    public final void keyTyped(KeyEvent e) {
        // Only defined, non-control characters are typed, and only while the cursor is shown;
        // Backspace and the other control keys are handled in keyPressed.
        if (console.console.cursorVisible && (Character.isDefined(e.getKeyChar()) && !Character.isISOControl(e.getKeyChar()))) {
            console.typeChar(e.getKeyChar());
        }
    }

    @Override
    public final void keyPressed(KeyEvent e) {

        // leaving this block without reaching its end skips committing the input
        keyHandling: {
            if (console.console.cursorVisible) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_F1: case KeyEvent.VK_F2: case KeyEvent.VK_F3: case KeyEvent.VK_F4: 
                    case KeyEvent.VK_F5: case KeyEvent.VK_F6: case KeyEvent.VK_F7: case KeyEvent.VK_F8: 
                    case KeyEvent.VK_F9: case KeyEvent.VK_F10: case KeyEvent.VK_F11: case KeyEvent.VK_F12: 
                        // VK_F1 to VK_F12 are consecutive codes starting at 112, so k runs from 1
                        // for F1 to 12 for F12.
                        int k = e.getKeyCode() - 111;
                        // An F key with stored text prints that text and breaks out of the switch,
                        // which commits the line. An F key with no text returns and leaves the
                        // input open.
                        if (!"".equals(console.getFKey(k))) {
                            console.printRaw(console.getFKey(k));
                            break;
                        }
                        return;
                    case KeyEvent.VK_UP:
                        // Shift+UP and Shift+DOWN are ignored, and Ctrl+UP and Ctrl+DOWN scroll the
                        // view. Else the current line is replaced by console.getLine(1) for UP or
                        // console.getLine(-1) for DOWN.
                        if (!e.isShiftDown() && !e.isControlDown()) {
                            String old = console.getLine(1);
                            console.clearLine();
                            console.printRaw(old);
                        }
                        return;
                    case KeyEvent.VK_DOWN:
                        if (!e.isShiftDown() && !e.isControlDown()) {
                            String old = console.getLine(-1);
                            console.clearLine();
                            console.printRaw(old);
                        }
                        return;
                    // The cursor and editing keys change the line and return, so they never commit
                    // the input.
                    case KeyEvent.VK_LEFT:
                        console.console.moveLeft();
                        return;
                    case KeyEvent.VK_RIGHT:
                        console.console.moveRight();
                        return;
                    case KeyEvent.VK_DELETE:
                        console.deleteChar();
                        return;
                    case KeyEvent.VK_BACK_SPACE:
                        console.backspace();
                        return;
                    case KeyEvent.VK_ENTER:
                        // An empty line is ignored. Otherwise the value stored is the result of
                        // the second commitInput call below.
                        if ("".equals(console.console.commitInput())) {
                            return;
                        }
                        break;
                    default:
                        // Any other key, including Ctrl+X, skips the commit and goes on to the
                        // Ctrl+X check.
                        break keyHandling;
                }
                // lastInput and inputPending change together under the lock, so the waiting
                // command never sees one without the other.
                synchronized (InputCommand.lock) {
                    InputCommand.lastInput = console.console.commitInput();
                    giveKeysBack();

                    owner.inputPending = true;

                    InputCommand.lock.notifyAll();
                }
            }
        }

        // Ctrl+X cancels only while the parser is active. The null input leaves the variable
        // unchanged, and the event is passed on to the restored listeners.
        if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_X) {
            synchronized (InputCommand.lock) {
                // Ctrl+X does nothing while the parser is not active, and the input then stays
                // open.
                if (context.isActive()) {
                    console.console.commitInput();
                    InputCommand.lastInput = null;
                    field.removeKeyListener(this);
                    
                    // Each restored listener is re-added if needed and also receives this same
                    // Ctrl+X event.
                    for (KeyListener k : savedListeners) {
                        if (!Arrays.asList(field.getKeyListeners()).contains(k)) field.addKeyListener(k);
                        k.keyPressed(e);
                    }
                    // The wait ends here without ENTER, and the null lastInput tells InputCommand
                    // to leave the variable alone.
                    owner.inputPending = true;
                    InputCommand.lock.notifyAll();
                }
            }
        }
    }

    /**
     * Takes this listener off the field and puts the saved ones back. A listener that is back on
     * the field already is not added a second time.
     */
    final void giveKeysBack() {
        field.removeKeyListener(this);
        for (KeyListener k : savedListeners) {
            if (!Arrays.asList(field.getKeyListeners()).contains(k)) field.addKeyListener(k);
        }
    }
}
