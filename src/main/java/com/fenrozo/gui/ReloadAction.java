/*
 * Reloads the current screen through the editor's tab, but only when that screen's panel has a
 * file.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ReloadAction extends AbstractAction {

    private ScriptEditor owner;

    ReloadAction(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        if (owner.tab.screen.panel.file != null) {
            owner.tab.screen.reload(owner.tab.screen.current);
        }
    }

}
