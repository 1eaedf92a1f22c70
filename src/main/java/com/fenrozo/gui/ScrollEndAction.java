package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Scrolls the console's scroll pane, the source of the event, to the bottom.
 */
final class ScrollEndAction extends AbstractAction {

    @Override
    public final void actionPerformed(ActionEvent event) {
        JScrollBar bar = ((JScrollPane) event.getSource()).getVerticalScrollBar();
        // The scrollbar model clamps the value to its range.
        bar.setValue(bar.getMaximum());
    }
}
