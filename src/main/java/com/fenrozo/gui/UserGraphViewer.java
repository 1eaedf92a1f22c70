/*
 * Standalone graph viewer that loads the network named by a shared selection buffer and clears
 * itself when closed.
 */
package com.fenrozo.gui;

import app.network.ServerNetwork;

final class UserGraphViewer extends NetworkGraphViewer {

	private ServerNetwork network = null;
	private StringBuilder selection;



	UserGraphViewer (ScreenManager s, StringBuilder b) {
		super(s);
		selection = b;
	} // ctor



	@Override
	protected final ServerNetwork getNetwork () {

		// Built lazily from the selection text; close resets it so the next build loads the newly
		// chosen user.
		if (network == null) network = new ServerNetwork(selection.toString());
		return network;
	} // getNetwork



	@Override
	protected final void close () {

		removeAll();
		repaint();
		network = null;
	} // close

} // class UserGraphViewer
