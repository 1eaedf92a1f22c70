/*
 * Shows the seen part of a ServerNetwork as a pannable, zoomable JUNG graph drawn over a night map
 * image. The constructor only sets up an empty one-cell layout and binds Escape to EscapeAction,
 * which calls close. buildGraph then creates the whole viewer from getNetwork, and close removes
 * it again, so each showing needs a fresh buildGraph call. Subclasses change where the network
 * comes from and what closing does by overriding getNetwork and close, as UserGraphViewer does for
 * the standalone main.
 */
package com.fenrozo.gui;

import app.network.Route;
import app.network.InducedSubgraphFunction;
import app.network.Server;
import app.network.ServerNetwork;
import app.settings.SettingsManager;
import app.ui.LensPickingPlugin;

import com.google.common.graph.Network;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import edu.uci.ics.jung.layout.algorithms.StaticLayoutAlgorithm;
import edu.uci.ics.jung.layout.model.Point;
import edu.uci.ics.jung.visualization.BaseVisualizationModel;
import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.PluggableGraphMouse;
import edu.uci.ics.jung.visualization.control.ScalingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TranslatingGraphMousePlugin;
import edu.uci.ics.jung.visualization.renderers.Renderer;
import edu.uci.ics.jung.visualization.transform.MutableTransformer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Panel for viewing the nodes and network vectors of a ServerNetwork object on the JUNG framework
 */
public class NetworkGraphViewer extends JPanel {

	/**
	 * Read only by getNetwork and close; main passes null, which works there because
	 * UserGraphViewer overrides both.
	 */
	private final ScreenManager screenManager;
	/**
	 * Replaced by a new instance on every buildGraph call.
	 */
	VisualizationViewer<Server, Route> viewer;

	private transient Network<Server, Route> graph;
	private transient CrossoverScalingControl scalingControl;



	public NetworkGraphViewer (ScreenManager screenManager) {
		this.screenManager = screenManager;

		// One growing column and one growing row, so the viewer added with fill constraints takes
		// the whole panel.
		this.setLayout(new FormLayout("1dlu:g", "1dlu:g"));
		this.setBackground(Color.BLACK);

		// Window-wide binding, so Escape closes the graph even when the panel itself lacks focus.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"close"
		);

		getActionMap().put("close", new EscapeAction(this));


	} // ctor



	public static void main (String[] args) {

		final JFrame frame = new JFrame("Dark Signs J - Networkgraph Viewer");
		final StringBuilder selection = new StringBuilder();

		final UserGraphViewer vis = new UserGraphViewer(null, selection);

		frame.getContentPane().add(vis);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.setJMenuBar(new JMenuBar());
		JMenu m = new JMenu("User");

		// listFiles gives null when the data/Users directory is missing, which requireNonNull
		// turns into an exception; every subdirectory becomes one menu entry named after it.
		for (File f : Objects.requireNonNull((new File(SettingsManager.getDir(),
						"data/Users")).listFiles())) {

			if (f.isDirectory()) m.add(new JMenuItem(new UserSelectAction(
							f.getName(),
							selection,
							vis,
							frame
			)));
		} // for

		frame.getJMenuBar().add(m);


		frame.setExtendedState(Frame.MAXIMIZED_BOTH);

		frame.getContentPane().setBackground(Color.BLACK);
		frame.setVisible(true);
	} // main



	public final void buildGraph () {

		// Server::isSeen keeps only the seen servers and the routes between them.
		graph = new InducedSubgraphFunction<Server, Route>(Server::isSeen).induce(getNetwork().network);

		StaticLayoutAlgorithm<Server> layout = new StaticLayoutAlgorithm<>();
		// Nodes are placed at each server's own x and y within a 2500 by 1500 layout area, and the
		// static layout keeps them there.
		Function<Server, Point> pointFunc = s -> Point.of(s.x, s.y);

		BaseVisualizationModel<Server, Route>
				visModel = new BaseVisualizationModel<>(graph, layout, pointFunc, new Dimension(2500, 1500));

		// The preferred size is the panel's current width and height, so the panel should already
		// be laid out when this runs.
		viewer = new VisualizationViewer<Server, Route>(visModel, new Dimension(getWidth(), getHeight()));

		ImageIcon serverIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/serverIcon.png");
		ImageIcon userIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/userIcon.png");
		// The local node gets the user icon and every other server the server icon; a null node
		// throws.
		Function<Server, Icon> iconFunc = s -> Objects.requireNonNull(s).equals(getNetwork().localNode)
				? userIcon
				: serverIcon;
		Function<Server, String> labelFunc = s -> Objects.requireNonNull(s).toString();
		Function<Route, Paint> edgeFunc = s -> Color.decode("0xA0E040");
		// Width 2 with the dash pattern 3 on, 6 off, 1 on, 6 off.
		Function<Route, Stroke> edgeStroke = s -> new BasicStroke(
				2,
				BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER,
				10,
				new float[]{3, 6, 1, 6},
				0
		);


		viewer.getRenderer().getNodeLabelRenderer().setPosition(Renderer.NodeLabel.Position.S);
		viewer.getRenderContext().setNodeIconFunction(iconFunc::apply);
		viewer.getRenderContext().setNodeLabelFunction(labelFunc::apply);
		viewer.getRenderContext().setNodeLabelRenderer(new ScanStatusLabelRenderer());
		viewer.getRenderContext().setEdgeStrokeFunction(edgeStroke::apply);
		viewer.getRenderContext().setEdgeDrawPaintFunction(edgeFunc::apply);


		viewer.setBackground(Color.BLACK);

		// set background map as PreRenderPaintable
		ImageIcon mapIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/USA_Night.png");
		// Painted before the graph on every frame, so the map stays behind the nodes and edges.
		viewer.addPreRenderPaintable(new ImageBackgroundPainter(viewer, mapIcon));

		scalingControl = new CrossoverScalingControl();

		PluggableGraphMouse gm = new PluggableGraphMouse();

		gm.add(new TranslatingGraphMousePlugin());
		// Wheel zoom with no modifier keys, scaling by 0.9 or 1.1 per step.
		gm.add(new ScalingGraphMousePlugin(scalingControl, 0, 0.9f, 1.1f));
		LensPickingPlugin<Server, Route> p = new LensPickingPlugin<>();
		p.setLocked(true);
		gm.add(p);
		viewer.setGraphMouse(gm);

		JLabel info = new JLabel("<html>" +
				"use mouse to pan<br/>" +
				"use mousewheel to zoom<br/>" +
				"shift click to multiple select<br/>" +
				"ESC to exit" + "</html>"
		);

		info.setOpaque(false);
		info.setBackground(Color.BLACK);
		info.setForeground(Color.decode("0x4040A0"));

		CellConstraints cc = new CellConstraints();
		add(viewer, cc.rc(1, 1, "f,f"));

		// BorderLayout lets the help label sit along the top of the viewer, over the graph.
		viewer.setLayout(new BorderLayout());
		viewer.add(info, BorderLayout.PAGE_START);
		// set initial zoom level
		Dimension minZoom = viewer.getPreferredSize();

		MutableTransformer vt = viewer.getRenderContext()
				.getMultiLayerTransformer()
				.getTransformer(MultiLayerTransformer.Layer.LAYOUT);

		// Fit factor from the viewer's preferred size: 1250 by 900 against the 2500 by 1500 layout
		// gives min(0.5, 0.6) = 0.5, so the whole layout fits.
		float scale = Math.min(
				(minZoom.width / (float) viewer.getModel()
						.getLayoutModel()
						.getWidth()),
				(minZoom.height / (float) viewer.getModel()
						.getLayoutModel()
						.getHeight())
		);

		scalingControl.scale(viewer, scale, viewer.getCenter());
		// Centres the layout: with a preferred width of 1250, the x shift is (1250 - 2500) / 2 =
		// -625.
		vt.translate(
				(minZoom.width - viewer.getModel()
						.getLayoutModel()
						.getWidth()) / 2.0f,
				(minZoom.height - viewer.getModel()
						.getLayoutModel()
						.getHeight()) / 2.0f
		);

	} // buildGraph


	/**
	 * The default source is the console screen's network; subclasses override this for standalone
	 * use.
	 */
	protected ServerNetwork getNetwork () {
		return screenManager.consoleScreen.network;
	}



	protected void close () {

		// Returns to the console screen, then removes the viewer so the next build starts empty.
		screenManager.showConsoleScreen(this);

		removeAll();
	} // close


} // class NetworkGraphViewer
