/*
 * Label that paints its icon's image stretched to fill the label's full current width and height,
 * on top of the normal label painting.
 */
package com.fenrozo.gui;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

final class StretchedImageLabel extends JLabel
{
    StretchedImageLabel(Icon image)
    {
        super(image);
    }

    @Override
    public final void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // Requires the icon to be a non-null ImageIcon, because the cast is unchecked.
        ImageIcon ii = (ImageIcon) this.getIcon();
        g.drawImage(ii.getImage(), 0, 0, this.getWidth(), this.getHeight(), null);
    }
}
