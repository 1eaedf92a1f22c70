/*
 * Action that stops the editor's running script when triggered, handing all the work to the server
 * panel's stopScript.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToolbarAction extends AbstractAction
{
    private ServerPanel editor;

    ToolbarAction(ServerPanel editor)
    {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        editor.stopScript();
    }
}
