/*
 * Ties a start-screen component to the EXIT button: hovering selects it and clicking activates it,
 * both through StartScreenPanel.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StartScreenMouseListener extends MouseAdapter {
	private StartScreenPanel screen;

	StartScreenMouseListener(StartScreenPanel screen) {
		this.screen = screen;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		screen.select(StartScreenPanel.Button.EXIT);
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		screen.activate(StartScreenPanel.Button.EXIT);
	}
}
