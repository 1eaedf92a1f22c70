/*
 * Enter handler for the user name field. With a non-empty name, Enter moves focus to the password
 * field if that is empty, or else submits and clears the panel's busy flag.
 */
package com.fenrozo.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class NameFieldEnterAdapter extends KeyAdapter {

	private StartScreenPanel panel;



	NameFieldEnterAdapter (StartScreenPanel p) {
		panel = p;
	}



	/**
	 * enter and next field
	 */
	public final void keyPressed (KeyEvent e) {

		if (e.getKeyCode() == KeyEvent.VK_ENTER && panel.userField.getText()
				.length() > 0) {
			if (panel.passwordField.getPassword().length == 0) {
				panel.passwordField.requestFocusInWindow();
			} else {
				panel.submit();
				panel.busy = false;
			}
		}

		super.keyPressed(e);
	} // keyPressed

}
