/*
 * Right-click menu for the network editor. Each popup finds what lies under the pointer and offers
 * actions on it, and each action is built with the network, pick state and viewer it changes. A
 * server gets route creation from the picked servers, deletion and a Ports menu. A route gets
 * deletion, and empty space gets server creation. The port dialog calls back into installScript,
 * which stores the chosen script encrypted in the profile directory before it registers the port.
 */
package app.ui;

import com.google.common.graph.MutableNetwork;

import app.network.Route;
import app.network.Server;
import app.errors.CryptoFormatException;
import app.errors.IOFailure;
import app.settings.SettingsManager;
import app.crypto.EncryptedStreams;

import edu.uci.ics.jung.layout.model.LayoutModel;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.EditingPopupGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TransformSupport;
import edu.uci.ics.jung.visualization.layout.NetworkElementAccessor;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.commons.io.IOUtils;

public final class GraphPopupPlugin extends EditingPopupGraphMousePlugin<Server, Route> {
	private final Color 
		background = Color.decode("0x2050A0A5"),
		foreground = Color.decode("0x00DFFF"),
		selectionColor = Color.decode("0x00DFFF");
	private final Border border = new LineBorder(Color.decode("0x309090"), 1);
	final Random random = new Random();
	// Copies of the superclass's protected factories, which the actions of this package can't
	// reach.
	final Supplier<Server> nodeFactory;
	final Supplier<Route> edgeFactory;

	public GraphPopupPlugin(Supplier<Server> vertexFactory, Supplier<Route> edgeFactory) {
		super(vertexFactory::get, edgeFactory::get);
		this.nodeFactory = vertexFactory;
		this.edgeFactory = edgeFactory;
		// UIManager defaults are global, so these colours and borders apply to every menu, menu
		// item and popup menu created afterwards in the application, not only to this plugin's.
		UIManager.put("PopupMenu.background",background);
		UIManager.put("PopupMenu.foreground",foreground);
		UIManager.put("PopupMenu.border",border);
		UIManager.put("MenuItem.background",background);
		UIManager.put("MenuItem.foreground",foreground);
		UIManager.put("MenuItem.borderPainted", Boolean.FALSE);
		UIManager.put("MenuItem.selectionBackground",selectionColor);
		UIManager.put("Menu.background",background);
		UIManager.put("Menu.foreground",foreground);
		UIManager.put("Menu.selectionBackground",selectionColor);
		UIManager.put("Menu.border",border);
		UIManager.put("Menu.opaque",Boolean.FALSE);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void handlePopup(MouseEvent e) {
		final VisualizationViewer<Server, Route> vv = (VisualizationViewer<Server, Route>) e.getSource();
		final TransformSupport <Server, Route> transformSupport = vv.getTransformSupport();
		final LayoutModel<Server> layoutModel = vv.getModel().getLayoutModel();
		@SuppressWarnings("rawtypes")
		final MutableNetwork <Server,Route> network = (MutableNetwork) vv.getModel().getNetwork();
		final Point p = e.getPoint();
		final NetworkElementAccessor<Server, Route> pickSupport;

		// Without pick support nothing can be found under the pointer, so no menu is shown.
		if ((pickSupport = vv.getPickSupport()) != null) {
			// The mouse point is in view coordinates. The inverse transform maps it into layout
			// space, where the lookups below find the server and the route.
			final Point2D ip = transformSupport.inverseTransform(vv, p);
			final Server server = pickSupport.getNode(layoutModel, ip.getX(), ip.getY());
			final Route edge = pickSupport.getEdge(layoutModel, ip.getX(), ip.getY());
			final PickedState <Server> pickedNodeState = vv.getPickedNodeState();
			final PickedState <Route> pickedEdgeState = vv.getPickedEdgeState();
			final JPopupMenu popup = new JPopupMenu();
			popup.setLightWeightPopupEnabled(false);
			// A server under the pointer takes precedence, so the route branch runs only when no
			// server was hit.
			if (server != null) {
				final Set <Server> ps = pickedNodeState.getPicked();
				// With servers already picked, there is one entry per picked server, labelled
				// "[picked,clicked]". For example, with A and B picked, a right-click on C offers
				// [A,C] and [B,C].
				if (!ps.isEmpty()) {
					if (network.isDirected()) {
						final JMenu directedMenu = new JMenu("Create Directed Route");
						popup.add(directedMenu);
						for (final Server other : ps) {
							final Action action = new AddDirectedRouteAction(this,"["+other+","+server+"]", network, other, server, vv);
							directedMenu.add(action);
						}
					} else {
						final JMenu undirectedMenu = new JMenu("Create Route");
						popup.add(undirectedMenu);
						for (final Server other : ps) {
							final Action action = new AddRouteAction(this,"["+other+","+server+"]", network, other, server, vv);
							undirectedMenu.add(action);
						}
					}
				}
				final Action delete = new DeleteServerAction("Delete Server", pickedNodeState, server, network, vv);
				popup.add(delete);
				final JMenu portsMenu = new JMenu("Ports");
				final Action add = new AddPortAction(this,"Add Port"); 
				// AddPortAction reads the server back from this "server" value.
				add.putValue("server",server);
				portsMenu.add(add);
				// Each existing port gets a delete entry that carries the "port" and "server"
				// values DeletePortAction reads.
				for (final Integer port : server.getPortNumbers()) {
					AbstractAction action = new DeletePortAction("Delete Port "+port+ ": " + server.getService(port));
					action.putValue("port", port);
					action.putValue("server", server);
					portsMenu.add(action);
				}
				popup.add(portsMenu);
			} else if (edge != null) {
				final Action delete = new DeleteRouteAction("Delete Route", pickedEdgeState, edge, network, vv);
				popup.add(delete);
			} else {
				final Action action = new AddServerAction(this,"Create Server", vv, p, network, layoutModel);
				popup.add(action);
			}
			if (popup.getComponentCount() > 0) {
				popup.show(vv, e.getX(), e.getY());
			}
		}
	}

	/**
	 * Writes the script, encrypted, into the profile directory as path plus ".dss", then adds the
	 * port to the target. An encrypted source is first decrypted to text with the classpath
	 * resource and re-read as UTF-8. A plain source is read as is. The port string is parsed only
	 * after the file is written, so a non-numeric port throws NumberFormatException with the file
	 * already in place. A missing resource throws NullPointerException.
	 */
	final void installScript(Server target, String port, String path, File file) throws IOException, IOFailure, CryptoFormatException, ClassNotFoundException {
		final File profile = new File(SettingsManager.getDir(),"data/Profiles/fenrozo");
		InputStream dss;
		if (EncryptedStreams.isEncryptedFile(file)) {
			try (BufferedInputStream dsk = new BufferedInputStream(Objects.requireNonNull(this.getClass().getClassLoader().getResource("com/fenrozo/dsk")).openStream())) {
				dss = IOUtils.toInputStream(
						EncryptedStreams.decryptToString(new FileInputStream(file),dsk), StandardCharsets.UTF_8);
			}
		} else {
			dss = new FileInputStream(file);
		}
		File outputFile = new File(profile,path+".dss");
		// The resource is opened again here because any stream used for decryption was closed when
		// its try block ended.
		try(
				BufferedInputStream dssIn = new BufferedInputStream(dss);
				BufferedOutputStream dssOut = new BufferedOutputStream(new FileOutputStream(outputFile));
				BufferedInputStream dsk = new BufferedInputStream(Objects.requireNonNull(this.getClass().getClassLoader().getResource("com/fenrozo/dsk")).openStream())
		){
			EncryptedStreams.writeEncrypted(dssIn,dssOut,dsk,true);
		}
		dss.close();
		target.addPort(Integer.parseInt(port), path);
	}
}
