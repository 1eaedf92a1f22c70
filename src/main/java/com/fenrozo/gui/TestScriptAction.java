package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TestScriptAction extends AbstractAction {

    private MainPanel frame;
    private ScriptTab editor;

    TestScriptAction(ScriptTab editor, MainPanel frame) {
        this.editor = editor;
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        // A running test is cancelled first; cancelled is cleared again so the new run may return
        // to the track panel, and the old run checks that it is still the editor's runner.
        if (editor.runner != null && editor.runner.isAlive()) {
            editor.cancelled = true;
            frame.trackPanel.screenPanel.console.abort();
            editor.runner.interrupt();
            editor.runner = null;
            editor.cancelled = false;
        }

        editor.controller.selectTab(editor);
        // Resets the screen, queues the script text followed by a pause command, then runs the
        // track on this thread.
        editor.runner = new Thread(() -> {
            frame.trackPanel.screenPanel.reset();
            frame.trackPanel.screenPanel.console.send(editor.input.getText());
            frame.trackPanel.screenPanel.console.send("pause");
            frame.trackPanel.run();
            // onScriptFinished
            if (!editor.cancelled && editor.runner == Thread.currentThread())
                editor.controller.returnTo(frame.trackPanel);
        }, "editorTestScript");
        editor.runner.start();
    }
}
