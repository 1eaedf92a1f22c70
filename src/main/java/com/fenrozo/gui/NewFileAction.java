/*
 * Starts a new empty script in the tab: it stops the current script, cancels any test run, clears
 * the text, title and file, and reselects the tab.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NewFileAction extends AbstractAction {

    private MainPanel frame;
    private ScriptTab editor;

    NewFileAction(ScriptTab editor, MainPanel frame) {
        this.editor = editor;
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        // After stopScript, the runner check below still aborts the console and interrupts the
        // test thread if that thread is alive.
        editor.stopScript();
        editor.cancelled = true;
        editor.input.setText("");
        editor.titleLabel.setText("Dark Signs Editor      [File - none]      [CTRL+E - Switch]");
        editor.file = null;

        if (editor.runner != null && editor.runner.isAlive()) {
            frame.trackPanel.screenPanel.console.abort();
            editor.runner.interrupt();
            editor.runner = null;
        }

        editor.controller.selectTab(editor);
    }
}
