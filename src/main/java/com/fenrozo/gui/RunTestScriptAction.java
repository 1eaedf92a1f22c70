package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Runs the editor text as a console script on a new thread, stopping any previous test run first.
 */
final class RunTestScriptAction extends AbstractAction
{
    private ScreenManager frame;
    private ServerPanel editor;

    RunTestScriptAction(ServerPanel editor, ScreenManager frame)
    {
        this.editor = editor;
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (editor.testThread != null && editor.testThread.isAlive())
        {
            // While the old run is cancelled, the flag keeps it from returning to the editor. It is
            // cleared again for the new run, so the old run also checks that it is still the
            // editor's test thread.
            editor.stopRequested=true;
            frame.consoleScreen.console.handler.stopScript();
            editor.testThread.interrupt();
            editor.testThread = null;
            editor.stopRequested=false;
        }
        editor.controller.leaveEditor(editor);
        editor.testThread = new Thread(() ->
        {
            frame.consoleScreen.console.hideCursor();
            // The editor text is read on the worker thread when the run starts. A trailing "pause"
            // runs after it.
            frame.consoleScreen.console.handler.runScript(editor.textArea.getText());
            frame.consoleScreen.console.handler.runScript("pause");
            frame.consoleScreen.onTestFinished();
            // Returns to the editor only if no stop was requested and no newer run took its place.
            if (!editor.stopRequested && editor.testThread == Thread.currentThread())
                editor.controller.returnTo(frame.consoleScreen);
        },"editorTestScript");
        editor.testThread.start();
    }
}
