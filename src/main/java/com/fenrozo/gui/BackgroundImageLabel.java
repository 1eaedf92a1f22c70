/*
 * Label that paints its ImageIcon stretched over its whole current width and height instead of at
 * natural size.
 */
package com.fenrozo.gui;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public final class BackgroundImageLabel extends JLabel {
	BackgroundImageLabel(Icon icon) {
		super(icon);
	}

	@Override
	protected final void paintComponent(Graphics g) {
		g.drawImage(((ImageIcon) getIcon()).getImage(), 0, 0, getWidth(), getHeight(), null);
	}
}
