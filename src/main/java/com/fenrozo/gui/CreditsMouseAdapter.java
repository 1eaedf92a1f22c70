/*
 * Mouse handler for the credits entry on the start screen. Entering plays a click sound, pauses
 * 100 ms and then shows the hover label, leaving hides that label, and pressing plays another
 * sound and activates the credits button.
 */
package com.fenrozo.gui;

import com.fenrozo.audio.PlaylistPlayer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CreditsMouseAdapter extends MouseAdapter {

	private StartScreenPanel panel;


	CreditsMouseAdapter (StartScreenPanel p) {
		panel = p;
	}


	public final void mouseExited (MouseEvent e) {
		panel.creditsHoverLabel.setVisible(false);
	}


	public final void mouseEntered (MouseEvent e) {
		PlaylistPlayer.getInstance().playSound("click3");

		try {
			// If this pause is interrupted, the interrupt flag is restored and the label is still
			// shown.
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			Thread.currentThread()
					.interrupt();
		} // catch

		panel.creditsHoverLabel.setVisible(true);
	}


	public final void mousePressed (MouseEvent e) {
		PlaylistPlayer.getInstance().playSound("click2");
		panel.activate(StartScreenPanel.Button.CREDITS);
	} // mousePressed

}
