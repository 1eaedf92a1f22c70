/*
 * Selects the input's whole text, from offset 0 to its length; empty text gives an empty
 * selection.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectAllAction extends AbstractAction {

    private ScriptTab editor;

    SelectAllAction(ScriptTab editor) {
        this.editor = editor;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.input.select(0, editor.input.getText().length());
    }
}
