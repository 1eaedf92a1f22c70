/*
 * Menu action that adds a route from the first server to the second, taking a fresh route from the
 * plugin's edge factory, then reindexes and repaints the viewer. The plugin builds it only for
 * directed networks, with each picked server as the source and the clicked server as the target.
 */
package app.ui;

import com.google.common.graph.MutableNetwork;

import app.network.Server;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddDirectedRouteAction extends AbstractAction {
	private MutableNetwork network;
	private Server from;
	private Server to;
	private VisualizationViewer viewer;
	private GraphPopupPlugin plugin;
	
	AddDirectedRouteAction(GraphPopupPlugin plugin,String label, MutableNetwork n, Server from, Server to, VisualizationViewer viewer){
		super(label);
		this.plugin = plugin;
		this.network = n;
		this.from = from;
		this.to = to;
		this.viewer = viewer;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		network.addEdge(from,to,plugin.edgeFactory.get());
		// The viewer draws the routes its edge index holds, so the new one is indexed first.
		viewer.getEdgeSpatial().recalculate();
		viewer.repaint();
	}
}
