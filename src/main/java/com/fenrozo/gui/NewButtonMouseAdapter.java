/*
 * Mouse handler for the new button: hovering selects it on the start screen panel, and a full
 * click activates it.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class NewButtonMouseAdapter extends MouseAdapter {

	private StartScreenPanel panel;


	NewButtonMouseAdapter (StartScreenPanel p) {
		panel = p;
	}


	public final void mouseEntered (MouseEvent e) {
		panel.select(StartScreenPanel.Button.NEW);
	}


	public final void mouseClicked (MouseEvent e) {
		panel.activate(StartScreenPanel.Button.NEW);
	}
}
