/*
 * Menu action that loads one user's network: it writes the user name into the shared selection,
 * clears the old graph, then rebuilds it at the frame's content size.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

final class UserSelectAction extends AbstractAction {

	private StringBuilder selection;
	private NetworkGraphViewer panel;
	private JFrame frame;



	UserSelectAction (String s, StringBuilder b, NetworkGraphViewer p, JFrame f) {
		super(s);

		selection = b;
		panel = p;
		frame = f;
	} // ctor



	public final void actionPerformed (ActionEvent e) {

		// The action command is the menu item's text, which is the user directory name.
		selection.replace(0, selection.length(), e.getActionCommand());
		panel.close();

		panel.setPreferredSize(frame.getContentPane()
				.getSize());
		panel.buildGraph();
		frame.pack();
	} // actionPerformed
} // class UserSelectAction
