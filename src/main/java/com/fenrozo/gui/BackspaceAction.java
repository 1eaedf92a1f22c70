/*
 * Swing action that deletes the script editor's last character by passing the final index of its
 * content to deleteAt.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class BackspaceAction extends AbstractAction {

    private ScriptEditor editor;

    BackspaceAction(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        editor.deleteAt(editor.content.length() - 1);
    }
}
