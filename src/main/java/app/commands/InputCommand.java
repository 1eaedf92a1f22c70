/*
 * Asks the user for one line of input and stores it in a script variable. execute takes the
 * variable name and an optional prompt from args, then waits on the shared static lock until no
 * earlier input is still marked pending, and saves the current prompt. Queued input is used
 * straight away if the registry has any. Otherwise an InputKeyListener takes over the console's
 * keys, and execute waits on the lock until that listener sets inputPending. The listener writes
 * the typed line into the static lastInput and notifies the lock, and execute copies lastInput
 * into the variable and restores the prompt.
 */
package app.commands;

import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import com.fenrozo.gui.ConsolePane;

/**
 * Shows an input prompt with [text] and stores the user's input in the given
 * variable as soon as the user hits ENTER. Queued input is used instead of
 * waiting for the user when there is any.
 */
public final class InputCommand extends BaseCommand {

    InputCommand() {
        names = new String[]{"input"};
        helpText = "white%%Help File: %1$s\n"
                 + "blue%%- Usage: %1$s [stringvariable] [text]\n"
                 + "grey%%- Shows an input prompt with preceding [text] and waits for user input.\n"
                 + "grey%%- The return value is stored in %%%1$s%%.\n";
    }
    

    static final Object lock = new Object();
    static String lastInput = "";
    boolean inputPending = false;
    
    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) throws CommandException {
        // The first token is the variable name, and anything after it is the prompt text; an empty
        // args gives a single empty token.
        String[] split = args.trim().split(" +");

        Variable var = CommandRegistry.getVariable(split[0]);
        // The target variable must already exist, since it is looked up and never created here.
        if (var == null) throw new CommandException(split[0] + " is not a variable");
            
        String oldPrompt;
        synchronized (lock) {
            try {
                // wait(100) releases the lock while it waits, so a listener from an earlier input
                // can still take it to finish. The loop checks the flag at least every 100 ms.
                while (inputPending) {
                    lock.wait(100);
                }

            } catch (InterruptedException e) {
                // An interrupt stops the wait early; the interrupt flag is set again and the call
                // carries on.
                Thread.currentThread().interrupt();
            }
            // The current prompt is kept so that it can be put back whichever way the input ends.
            oldPrompt = console.console.directory;
        }
        if (split.length > 1) {
            // The prompt is args from one character after the first token to the end, with its
            // spacing kept. For example, "name Your name:" gives the prompt "Your name:".
            SwingUtilities.invokeLater(() -> console.setPrompt(args.substring(args.indexOf(split[0]) + split[0].length() + 1)));
        }

        // Queued input takes the place of typing. The value is echoed as an input line, the prompt
        // is restored, and the key listeners are never touched.
        if (CommandRegistry.peekQueue() != null) {
            var.value = CommandRegistry.dequeue();
            console.appendInput( "\n" + (split.length > 1 ? args.substring(args.indexOf(split[0]) + split[0].length() + 1) : "") + "> " + var.value);
            SwingUtilities.invokeLater(() -> console.setPrompt(oldPrompt));
            return;
        }
        ConsolePane inputConsole = console.console;
        // Every current key listener is taken off, so only the InputKeyListener sees keys until it
        // hands this saved array back.
        final KeyListener[] saved = inputConsole.getKeyListeners();
        for (KeyListener k : saved) {
            inputConsole.removeKeyListener(k);
        }
        
        final InputKeyListener listener = new InputKeyListener(this, parser, inputConsole, saved);
        inputConsole.addKeyListener(listener);
        console.newLine();
        synchronized (lock) {
            try {
                // The listener sets inputPending while it holds the same lock, after it has set
                // lastInput, so lastInput is complete once the loop ends. Resetting the flag lets
                // the next input wait properly at the first loop.
                while (!inputPending) {
                    lock.wait(100);
                }
                inputPending = false;
                // lastInput is null after a Ctrl+X cancel, and in that case the variable keeps its
                // old value.
                if (lastInput != null) {
                	var.value = lastInput;
                }
                // invokeAndWait makes sure the prompt is back before execute returns; its
                // InvocationTargetException is handled by the catch below.
                SwingUtilities.invokeAndWait( () -> console.setPrompt(oldPrompt) );       

            } catch (InterruptedException | InvocationTargetException e) {
                Thread.currentThread().interrupt();
                // A stopped run (Ctrl+Q on the editor's test) gives the console its keys and
                // prompt back, as ENTER would have.
                if (Arrays.asList(inputConsole.getKeyListeners()).contains(listener)) {
                    listener.giveKeysBack();
                    SwingUtilities.invokeLater(() -> console.setPrompt(oldPrompt));
                }
            }
            // This wakes any thread still waiting on the lock, for example another input call held
            // at the first loop.
            lock.notifyAll();
        }
    }

}
