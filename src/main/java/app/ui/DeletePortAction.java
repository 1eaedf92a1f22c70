/*
 * Removes a port from a server. Both are read from the action's "port" and "server" values, which
 * GraphPopupPlugin sets before it adds the action to the menu.
 */
package app.ui;

import java.awt.event.ActionEvent;

import app.network.Server;

import javax.swing.AbstractAction;

final class DeletePortAction extends AbstractAction {
	DeletePortAction(String label){
		super(label);
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		final Integer port = (Integer)this.getValue("port");
		final Server server = (Server) this.getValue("server");
		server.ports.remove(port);
	}
}
