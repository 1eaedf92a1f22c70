/*
 * Mouse listener for the save label in GraphFrame. It swaps the label's icon while the mouse is
 * pressed and released. A click saves the panel's current network under its name and then calls
 * connectToProxy on it.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import app.network.NetworkPersistence;
import app.network.ServerNetwork;

final class PressIconListener extends MouseAdapter {

    private ImageIcon pressIcon;

    private ImageIcon releaseIcon;

    private GraphFrame panel;

    /**
     * duringClick is shown while the button is held down; afterClick is restored on release.
     */
    PressIconListener(GraphFrame comp, ImageIcon duringClick, ImageIcon afterClick) {
        super();
        this.panel = comp;
        this.pressIcon = duringClick;
        this.releaseIcon = afterClick;
    }

    @Override
    public final void mousePressed(MouseEvent evt) {
        ((JLabel) evt.getSource()).setIcon(pressIcon);
    }

    @Override
    public final void mouseReleased(MouseEvent evt) {
        ((JLabel) evt.getSource()).setIcon(releaseIcon);
    }

    /**
     * mouseClicked comes after press and release, so the icon is already restored when the save
     * runs.
     */
    @Override
    public final void mouseClicked(MouseEvent evt) {
        // save the graph
        ServerNetwork graph = this.panel.getGraph();
        // The local node is removed before saving, so it is not part of the saved network.
        graph.network.removeNode(graph.localNode);
        NetworkPersistence.saveNetwork(graph.name, graph.network);
        graph.connectToProxy();
    }
}
