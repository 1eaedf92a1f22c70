package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class FKeyHoverListener extends MouseAdapter {
	private FKeyBar owner;

	FKeyHoverListener(FKeyBar owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		FKeyBar bar = owner;
		// The running timer reads getPreferredSize on every tick, so flipping collapsed redirects
		// an animation already in progress.
		if (bar.collapsed) {
			bar.collapsed = false;
			if (!bar.resizeTimer.isRunning()) {
				bar.resizeTimer.start();
			}
		}
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		FKeyBar bar = owner;
		if (!bar.collapsed) {
			bar.collapsed = true;
			if (!bar.resizeTimer.isRunning()) {
				bar.resizeTimer.start();
			}
		}
	}
}
