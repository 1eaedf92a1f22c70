package com.fenrozo.gui;

import java.awt.Rectangle;

import javax.swing.text.DefaultCaret;

/**
 * a caret that does not scroll the text pane to keep itself visible
 */
final class NoScrollCaret extends DefaultCaret {
    @Override
    protected final void adjustVisibility(Rectangle r) {
        // Left empty so caret moves never scroll; ConsolePane scrolls itself.
        return;
    }
}
