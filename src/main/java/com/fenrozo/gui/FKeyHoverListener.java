/*
 * Unfolds the key bar when the mouse enters and folds it on exit by flipping collapsed and
 * starting resizeTimer if it is idle. The timer then animates toward the new width.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class FKeyHoverListener extends MouseAdapter {
	private FKeyBar bar;

	FKeyHoverListener(FKeyBar bar) {
		this.bar = bar;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		if (bar.collapsed) {
			bar.collapsed = false;
			if (!bar.resizeTimer.isRunning()) {
				bar.resizeTimer.start();
			}
		}
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		if (!bar.collapsed) {
			bar.collapsed = true;
			if (!bar.resizeTimer.isRunning()) {
				bar.resizeTimer.start();
			}
		}
	}
}
