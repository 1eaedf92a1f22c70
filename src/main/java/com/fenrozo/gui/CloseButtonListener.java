/*
 * Makes a JLabel act as the close button by swapping to the pressed icon on mouse press and back
 * on release. A click empties the panel's map area through clearGraph. The event source is cast to
 * JLabel, so the listener belongs on a label.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

final class CloseButtonListener extends MouseAdapter {
    private ImageIcon pressedIcon;
    private ImageIcon releasedIcon;
    private NetworkGraphPanel panel;

    CloseButtonListener(NetworkGraphPanel panel, ImageIcon pressedIcon, ImageIcon releasedIcon) {
        this.panel = panel;
        this.pressedIcon = pressedIcon;
        this.releasedIcon = releasedIcon;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        ((JLabel) e.getSource()).setIcon(pressedIcon);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        ((JLabel) e.getSource()).setIcon(releasedIcon);
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        this.panel.clearGraph();
    }
}
