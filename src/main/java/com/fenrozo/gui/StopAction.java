/*
 * Action that stops the tab's running script by calling its stopScript method.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class StopAction extends AbstractAction {

    private ScriptTab editor;

    StopAction(ScriptTab editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        editor.stopScript();
    }

}
