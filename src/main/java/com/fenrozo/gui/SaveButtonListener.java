/*
 * Makes a JLabel act as the save button, switching between pressed and released icons. A click
 * removes the model's local node, together with its routes, from the network, and then
 * NetworkStorage.save writes the network under the model's name. connectProxy then runs whether or
 * not the save succeeded, and the viewer's edge index is recalculated. Only a failed save shows an
 * error dialog.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import app.network.NetworkStorage;
import app.network.ServerNetwork;

final class SaveButtonListener extends MouseAdapter {
    private ImageIcon pressedIcon;
    private ImageIcon releasedIcon;
    private NetworkGraphPanel panel;

    SaveButtonListener(NetworkGraphPanel panel, ImageIcon pressedIcon, ImageIcon releasedIcon) {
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
        ServerNetwork model = this.panel.getModel();
        model.network.removeNode(model.localNode);
        boolean saved = NetworkStorage.save(model.name, model.network);
        model.connectProxy();
        // The viewer picks from its edge index, which must drop the removed route and take the new one.
        panel.viewer.getEdgeSpatial().recalculate();
        if (!saved) JOptionPane.showMessageDialog(panel, "The network could not be saved", "Save", JOptionPane.ERROR_MESSAGE);
    }
}
