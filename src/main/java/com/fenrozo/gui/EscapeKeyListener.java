/*
 * Closes the credits panel when Escape is pressed; the listener only receives keys while the
 * focusable panel has focus.
 */
package com.fenrozo.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EscapeKeyListener extends KeyAdapter {

    private CreditsPanel panel;

    EscapeKeyListener(CreditsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
            panel.close();
        }
    }
}
