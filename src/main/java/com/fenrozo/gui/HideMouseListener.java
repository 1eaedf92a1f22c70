package com.fenrozo.gui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Minimises the game window when the title bar's hide icon is pressed.
 */
final class HideMouseListener extends MouseAdapter {
	private ConsolePanel panel;

	HideMouseListener(ConsolePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		Container top = panel.getTopLevelAncestor();
		if (top instanceof Frame) {
			((Frame) top).setExtendedState(Frame.ICONIFIED);
		}
	}
}
