/*
 * Action that empties the script tab: it marks the tab cancelled, clears its text, title and file,
 * stops any running test, then reselects the tab.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseFileAction extends AbstractAction {

    private MainPanel frame;
    private ScriptTab editor;

    CloseFileAction(ScriptTab editor, MainPanel frame) {
        this.editor = editor;
        this.frame = frame;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {

        // Cancelled is set first, so a test thread that finishes now does not switch back to the
        // track panel.
        editor.cancelled = true;
        editor.input.setText("");
        editor.titleLabel.setText("Dark Signs Editor      [File - none]      [CTRL+E - Switch]");
        editor.file = null;

        // The console is aborted before the interrupt, and the runner is cleared so the next test
        // creates a new thread.
        if (editor.runner != null && editor.runner.isAlive()) {
            frame.trackPanel.screenPanel.console.abort();
            editor.runner.interrupt();
            editor.runner = null;
        }

        editor.controller.selectTab(editor);
    }
}
