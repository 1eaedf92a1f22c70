/*
 * Menu action that removes a server from the network, then rebuilds the viewer's server and route
 * indexes and repaints.
 */
package app.ui;

import com.google.common.graph.MutableNetwork;

import app.network.Server;

import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteServerAction extends AbstractAction {
	private PickedState pickState;
	private Server node;
	private MutableNetwork network;
	private VisualizationViewer viewer;
	
	DeleteServerAction(String label, PickedState pickState, Server node, MutableNetwork n, VisualizationViewer viewer){
		super(label);
		this.pickState = pickState;
		this.node = node;
		this.network = n;
		this.viewer = viewer;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		pickState.pick(node, false);
		// Guava's removeNode also removes every route that touches the server, which is why both
		// indexes are recalculated.
		network.removeNode(node);
		// The viewer picks and draws from its indexes, which must drop the server and its routes.
		viewer.getNodeSpatial().recalculate();
		viewer.getEdgeSpatial().recalculate();
		viewer.repaint();
	}
}
