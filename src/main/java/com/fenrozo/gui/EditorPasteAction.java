/*
 * Paste action for the script editor that pastes into the component that fired the event, not into
 * the stored editor.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;

final class EditorPasteAction extends DefaultEditorKit.PasteAction {

    private ScriptEditor editor;

    EditorPasteAction(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        final ScriptEditor source;
        // The source is cast to ScriptEditor, so any other source throws; a null source does
        // nothing.
        if ((source = (ScriptEditor) ae.getSource()) != null) {
            source.paste();
        }
    }

}
