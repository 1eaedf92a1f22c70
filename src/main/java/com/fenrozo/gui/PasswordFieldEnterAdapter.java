/*
 * Enter handler for the password field. With a non-empty password, Enter moves focus to the user
 * field if that is empty, or else submits and clears the panel's busy flag.
 */
package com.fenrozo.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PasswordFieldEnterAdapter extends KeyAdapter {

	private StartScreenPanel panel;



	PasswordFieldEnterAdapter (StartScreenPanel p) {
		panel = p;
	}



	/**
	 * enter and next field
	 */
	@Override
	public final void keyPressed (KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER && panel.passwordField.getPassword()
				.length > 0) {
			if (panel.userField.getText()
					.length() == 0) {
				panel.userField.requestFocusInWindow();
			} else {
				panel.submit();
				panel.busy = false;
			}
		}

		super.keyPressed(e);
	}
}
