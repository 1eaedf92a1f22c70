/*
 * Closes the credits panel on any mouse press on the component it is attached to, the close button
 * label.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MousePressCloseListener extends MouseAdapter {

    private CreditsPanel panel;

    MousePressCloseListener(CreditsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void mousePressed(MouseEvent mouseEvent) {
        panel.close();
    }
}
