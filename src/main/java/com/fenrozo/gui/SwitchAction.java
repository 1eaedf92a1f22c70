package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Ctrl+E: switches between the console and the script editor, in either screen.
 */
final class SwitchAction extends AbstractAction {
    private ScreenManager window;

    SwitchAction(ScreenManager window) {
        super();
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (window.editorScreen.isVisible()) {
            window.leaveEditor(window.editorScreen);
        } else {
            window.showEditorScreen(window.consoleScreen);
        }
    }
}
