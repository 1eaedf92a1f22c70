/*
 * Clears the start screen panel's busy flag on any mouse press over the component this handler is
 * attached to.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StartScreenPressAdapter extends MouseAdapter {

	private StartScreenPanel panel;



	StartScreenPressAdapter (StartScreenPanel p) {
		panel = p;
	}


	/**
	 * remove busy state on mouse press
	 */
	public final void mousePressed (MouseEvent e) {
		panel.busy = false;
	}
}
