/*
 * Reloads the owner screen's current script when triggered, but only when the console's
 * inputContent is non-null; otherwise the action does nothing.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ReloadScriptAction extends AbstractAction
{
    private ConsolePane editor;

    ReloadScriptAction(ConsolePane editor)
    {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        if (editor.owner.screen.console.inputContent != null)
            editor.owner.screen.reload(editor.owner.screen.script);
    }
}
