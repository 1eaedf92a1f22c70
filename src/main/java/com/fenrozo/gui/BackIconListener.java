/*
 * Mouse listener for the close label in GraphFrame. It swaps the label's icon while the mouse is
 * pressed and released, and on a click calls clearGraph on the panel.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

final class BackIconListener extends MouseAdapter {

    private ImageIcon pressIcon;

    private ImageIcon releaseIcon;

    private GraphFrame panel;

    /**
     * duringClick is shown while the button is held down; afterClick is restored on release.
     */
    BackIconListener(GraphFrame comp, ImageIcon duringClick, ImageIcon afterClick) {
        super();

        this.panel = comp;
        this.pressIcon = duringClick;
        this.releaseIcon = afterClick;
    }

    /**
     * Assumes the listener is attached only to a JLabel; any other source fails the cast.
     */
    @Override
    public final void mousePressed(MouseEvent evt) {
        ((JLabel) evt.getSource()).setIcon(pressIcon);
    }

    @Override
    public final void mouseReleased(MouseEvent evt) {
        ((JLabel) evt.getSource()).setIcon(releaseIcon);
    }

    /**
     * Swing fires this after a press and release on the same component, so the icon has already
     * been restored.
     */
    @Override
    public final void mouseClicked(MouseEvent evt) {
        // Clear the graph view without saving the network
        panel.clearGraph();
    }
}
