/*
 * A label that stretches its icon's image to the label's full size on every paint; the credits
 * panel uses it as its background.
 */
package com.fenrozo.gui;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

final class BackgroundLabel extends JLabel {

    private CreditsPanel panel;

    BackgroundLabel(CreditsPanel panel, Icon imageIcon) {
        super(imageIcon);
        this.panel = panel;
    }

    @Override
    public final void paintComponent(Graphics g) {

        super.paintComponent(g);
        // The cast requires the icon to be an ImageIcon; with a null observer, an image still
        // loading is not repainted when it arrives.
        g.drawImage(((ImageIcon) getIcon()).getImage(), 0, 0, getWidth(), getHeight(), null);
    }
}
