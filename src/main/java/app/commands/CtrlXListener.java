/*
 * Tells the running script interpreter to react when Ctrl+X is pressed.
 */
package app.commands;

import app.lexer.TemplateParser;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class CtrlXListener extends KeyAdapter {
    private TemplateParser interpreter;

    CtrlXListener(TemplateParser engine) {
        interpreter = engine;
    }

    @Override
	public final void keyPressed(final KeyEvent ev) {
        // Other held modifiers do not block the match.
        if (ev.isControlDown() && ev.getKeyCode() == KeyEvent.VK_X)
            interpreter.markReady();
	}
}
