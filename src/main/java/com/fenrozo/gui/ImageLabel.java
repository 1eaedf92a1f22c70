/*
 * Label that paints its ImageIcon scaled to fill its whole bounds, used for the console's
 * title-bar images.
 */
package com.fenrozo.gui;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

final class ImageLabel extends JLabel {
	public ImageLabel(Icon icon) {
		super(icon);
	}

	@Override
	protected final void paintComponent(Graphics g) {
		g.drawImage(((ImageIcon) getIcon()).getImage(), 0, 0, getWidth(), getHeight(), null);
	}
}
