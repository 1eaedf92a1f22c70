/*
 * Keyboard handler for a console pane. Typed characters and editing keys act on the input line
 * only while its cursor is visible. Enter hands the committed line to a new worker thread that
 * calls runScript, which parses, executes and reports failures on the panel. While the cursor is
 * hidden, Ctrl+X calls stopScript. The interpreter field is shared across threads and is cleared
 * when a script ends.
 */
package console;

import com.fenrozo.gui.ConsolePane;
import com.fenrozo.gui.ConsolePanel;

import app.lexer.CommandException;
import app.lexer.ParseException;
import app.lexer.ScriptReader;
import app.lexer.TemplateParser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleKeyHandler extends KeyAdapter {
	private static final Logger log = LoggerFactory.getLogger(ConsoleKeyHandler.class);
	private final ConsolePanel owner;
	private final ConsolePane console;
	private volatile TemplateParser interpreter;
	private Thread worker;

	public ConsoleKeyHandler(ConsolePanel owner) {
		this.owner = owner;
		console = owner.console;
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		// Control characters and undefined code points are dropped here. Enter, Backspace and
		// similar keys are handled in keyPressed.
		if (console.cursorVisible && Character.isDefined(evt.getKeyChar()) && !Character.isISOControl(evt.getKeyChar()))
			console.typeChar(evt.getKeyChar());
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		if (console.cursorVisible) {
			String code;
			switch (evt.getKeyCode()) {
			case KeyEvent.VK_UP:
				// With Shift or Ctrl held, Up and Down scroll the view and leave the input untouched.
				if (!evt.isShiftDown() && !evt.isControlDown()) {
					// Up steps the history by 1 and Down by -1, and the entry replaces the whole
					// input line.
					code = console.browseHistory(1);
					console.clearInput();
					console.typeText(code);
				}
				break;
			case KeyEvent.VK_DOWN:
				if (!evt.isShiftDown() && !evt.isControlDown()) {
					code = console.browseHistory(-1);
					console.clearInput();
					console.typeText(code);
				}
				break;
			case KeyEvent.VK_RIGHT:
				console.moveRight();
				break;
			case KeyEvent.VK_LEFT:
				console.moveLeft();
				break;
			case KeyEvent.VK_TAB:
				console.complete();
				break;
			case KeyEvent.VK_ENTER:
				String line = console.commitInput();
				// A null or blank line starts no thread and only begins a new line.
				if (line != null && !line.trim().equals("")) {
					log.debug(line);
				// The worker prints the new line only after the script has finished.
				worker = new Thread(() -> {
					runScript(line);
					owner.newLine();
				}, "DarkScriptInterpreter");
					worker.start();
				} else
					owner.newLine();
				break;
			case KeyEvent.VK_BACK_SPACE:
				console.deleteBackward();
				break;
			case KeyEvent.VK_DELETE:
				console.deleteForward();
				break;
			case KeyEvent.VK_F1:
			case KeyEvent.VK_F2:
			case KeyEvent.VK_F3:
			case KeyEvent.VK_F4:
			case KeyEvent.VK_F5:
			case KeyEvent.VK_F6:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_F8:
			case KeyEvent.VK_F9:
			case KeyEvent.VK_F10:
			case KeyEvent.VK_F11:
			case KeyEvent.VK_F12:
				// F1 to F12 have key codes 112 to 123, so k runs from 1 to 12 (for example, F5
				// gives 5). An empty binding types nothing.
				int k = evt.getKeyCode() - 111;
				if (!owner.getFKey(k).equals("")) {
					console.typeText(owner.getFKey(k));
				}
				break;
			default:
			}
		} else if (evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_X) {
			stopScript();
		}
	}
    /**
     * Either field may be null when no script is running. The interpreter is read once, since the
     * script thread clears it when it ends.
     */
    public final void stopScript() {
        TemplateParser parser = interpreter;
        if(parser != null){
        	log.info("stop running script");
            parser.markReady();
        }
        if(worker != null) worker.interrupt();
    }
    public final void runScript(String s){
        try (BufferedReader br = new BufferedReader(new StringReader(s+"\n"))){
            // Read back from a local: a script on another thread (the intro) sets the field too.
            TemplateParser parser = interpreter = new TemplateParser(new ScriptReader(br));
            // The whole line is parsed before any of it executes, so a parse error runs nothing.
            parser.parseScript();
            parser.getRoot().execute();
        } catch (ParseException | CommandException e) {
        	log.warn(e.getMessage(), e);
            owner.printError(e.getMessage());
        } catch (Exception e) {
			// Any other exception is shown as a generic error that quotes the script text but not
			// the exception's message.
			owner.printError("System Command Error ["+s+"]");
        } catch(StackOverflowError | OutOfMemoryError e){
            // Stack and heap exhaustion from the script are caught so that the worker reports them
            // by class name.
            owner.printError(e.getClass().getSimpleName());
        } finally {
            interpreter = null;
        }
    }
}
