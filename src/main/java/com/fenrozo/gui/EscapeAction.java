/*
 * Action bound to the Escape key that calls the viewer's close, so a subclass override decides
 * what closing does.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeAction extends AbstractAction {

	private NetworkGraphViewer panel;


	EscapeAction (NetworkGraphViewer p) {
		panel = p;
	}



	public final void actionPerformed (ActionEvent e) {
		panel.close();
	}
} // class EscapeAction
