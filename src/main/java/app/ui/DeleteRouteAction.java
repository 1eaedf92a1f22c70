/*
 * Menu action that removes one route from the network and refreshes the viewer's edge index and
 * display.
 */
package app.ui;

import com.google.common.graph.MutableNetwork;

import app.network.Route;

import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteRouteAction extends AbstractAction {
	private PickedState pickState;
	private Route edge;
	private MutableNetwork network;
	private VisualizationViewer viewer;
	
	DeleteRouteAction(String label, PickedState pickState, Route edge, MutableNetwork n, VisualizationViewer viewer){
		super(label);
		this.pickState = pickState;
		this.edge = edge;
		this.network = n;
		this.viewer = viewer;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The route is unpicked first so that the pick state keeps no route that has left the
		// network. Guava's removeEdge simply returns false if the route is already gone.
		pickState.pick(edge, false);
		network.removeEdge(edge);
		// The viewer picks and draws from its edge index, which must drop the route too.
		viewer.getEdgeSpatial().recalculate();
		viewer.repaint();
	}
}
