/*
 * On Ctrl+X, calls markReady on the owning command's current interpreter, the same call
 * RunScriptCommand makes after a stack overflow.
 */
package app.commands;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/* package */ final class RunScriptKeyListener extends KeyAdapter {

	private RunScriptCommand owner;

	/* package */ RunScriptKeyListener(RunScriptCommand owner) {
	    super();
		this.owner = owner;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		if(e.isControlDown() && e.getKeyCode() == KeyEvent.VK_X)
			this.owner.interpreter.markReady();
    }
}
