/*
 * Pressing the exit label releases the console's per-login state, then has the window show the
 * start screen.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ExitMouseListener extends MouseAdapter {
	private ConsolePanel panel;

	ExitMouseListener(ConsolePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		panel.release();
		panel.window.showStartScreen(panel);
	}
}
