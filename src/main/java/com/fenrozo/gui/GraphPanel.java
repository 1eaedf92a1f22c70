/*
 * Builds an interactive map of the server network: initViewer keeps only the active nodes of the
 * network that getGraphData returns, places each at its stored x/y coordinates, draws it over a
 * background image, and scales and shifts the result to fit the panel. The ESC key runs
 * EscapeKeyAction, which calls reset to hand the panel back to the controller and drop the viewer.
 * main runs the viewer alone through GraphViewerPanel, which overrides getGraphData and reset,
 * with a User menu that picks whose stored data to load.
 */
package com.fenrozo.gui;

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

import app.network.GraphNode;
import app.network.InducedSubgraphFunction;
import app.network.Route;
import app.network.ServerNetwork;
import app.ui.LensPickingPlugin;
import app.ui.Session;
import util.AppDirs;

@SuppressWarnings("serial")
public class GraphPanel extends JPanel {
    private final AppController controller;

    /**
     * Replaced by each initViewer call; the escape action and reset rely on it being a child of
     * this panel.
     */
    VisualizationViewer<GraphNode, Route> viewer;
    private transient Network< GraphNode, Route> graph;

    // CrossoverScalingControl is a helper class that is used to help translate between model and view coordinates
    private transient CrossoverScalingControl scalingControl;
    

    public GraphPanel( AppController controller) {
        super();

        this.controller = controller;

        // One growing column and one growing row, so the viewer added later fills the whole panel.
        setLayout( new FormLayout("1dlu:g", "1dlu:g"));
        setBackground( Color.BLACK);

        // The escape key closes the graph screen.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0), "close");
        // WHEN_IN_FOCUSED_WINDOW lets ESC work even while the viewer inside this panel has the
        // focus; the "close" key ties the input map entry to this action.
        getActionMap().put( "close", new EscapeKeyAction( this));
    }

    
    // main runs if you run this class separately.
    public static void main( String[] args) {
        JFrame jFrame = new JFrame("Dark Signs J - Networkgraph Viewer");

        StringBuilder viewerUserName = new StringBuilder();
        // The same builder is handed to every menu action, which writes the chosen user name into
        // it for the panel to read when it loads data.
        GraphViewerPanel gvp = new GraphViewerPanel( viewerUserName);

        jFrame.getContentPane().add( gvp);
        jFrame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
        jFrame.setJMenuBar( new JMenuBar());

        JMenu userMenu = new JMenu( "User");
        // requireNonNull throws if the Users folder is missing or cannot be listed; each
        // subdirectory becomes one menu entry named after it.
        for( File f: Objects.requireNonNull( new File( AppDirs.getRoot(), "data/Users").listFiles())) {
            if( f.isDirectory()) {
                userMenu.add( new JMenuItem( new UserMenuAction( f.getName(), viewerUserName, gvp, jFrame)));
            }
        }
        jFrame.getJMenuBar().add( userMenu);

        jFrame.setExtendedState( JFrame.MAXIMIZED_BOTH);
        jFrame.getContentPane().setBackground( Color.BLACK);
        jFrame.setVisible( true);
    }
    
    
    /**
     * Builds the graph viewer for the current network data.
     */
    @SuppressWarnings("unchecked")
    public final void initViewer() {
        // Filter the network down to its active nodes.
        graph = ( new InducedSubgraphFunction<GraphNode, Route>( node -> ((GraphNode)node).isActive())).induce( getGraphData().network);

        // We use the static layout here, which just positions the nodes according to the x/y coordinates
        // carried by each server node.
        StaticLayoutAlgorithm<GraphNode> layoutAlgorithm = new StaticLayoutAlgorithm<>();
        // StaticLayoutAlgorithm keeps the positions this function supplies, so nodes appear at
        // their stored coordinates.
        Function<GraphNode, Point> x = node -> Point.of( node.x, node.y);
        BaseVisualizationModel m = new BaseVisualizationModel( graph, layoutAlgorithm, x, new Dimension(2500, 1500));

        // The panel should already have its final size, because this size drives the fit-to-screen
        // scaling at the end of the method.
        viewer = new VisualizationViewer( m, new Dimension( getWidth(), getHeight()));        

        // The following represent functional objects used to influence a couple of customizations for the viewer in the next chunk of code ...
        ImageIcon serverIcon = new ImageIcon( AppDirs.getRoot() + "/data/Images/serverIcon.png");
        ImageIcon userIcon = new ImageIcon( AppDirs.getRoot() + "/data/Images/userIcon.png");
        Function<GraphNode, Icon> iconFn = (GraphNode node) -> {
            // Throws on a null node; only the node equal to the network's local node gets the user
            // icon, and getGraphData is asked again on every call.
            if( Objects.requireNonNull(node).equals(getGraphData().localNode)) {
                return userIcon;
            } else {
                return serverIcon;
            }
        };
        Function<GraphNode, String> labelFn = (GraphNode node) -> Objects.requireNonNull(node).toString();
        Function<Route, Paint> edgePaint = edge -> Color.decode("0xA0E040");
        Function<Route, Stroke> edgeStroke = edge -> new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.f, new float[] {3.f, 6.f, 1.f, 6.f}, 0.f);

        viewer.getRenderer().getNodeLabelRenderer().setPosition( Renderer.NodeLabel.Position.S); 
        viewer.getRenderContext().setNodeIconFunction( iconFn::apply);
        viewer.getRenderContext().setNodeLabelFunction( labelFn::apply);
        // Selected nodes list their open ports, or a not-scanned note if the node has not been
        // scanned yet.
        viewer.getRenderContext().setNodeLabelRenderer( new ScanNodeLabel( this));
        viewer.getRenderContext().setEdgeStrokeFunction( edgeStroke::apply);
        viewer.getRenderContext().setEdgeDrawPaintFunction( edgePaint::apply);

        viewer.setBackground( Color.BLACK);
        // The image is drawn under the graph at the layout origin with the layout and view
        // transforms, so it pans and zooms with the nodes.
        ImageIcon image = new ImageIcon( AppDirs.getRoot() + "/data/Images/USA_Night.png");
        viewer.addPreRenderPaintable( new ImageBackgroundPainter( this, image));

        scalingControl = new CrossoverScalingControl();

        PluggableGraphMouse graphMouse = new PluggableGraphMouse();
        graphMouse.add( new TranslatingGraphMousePlugin());
        // Shares the scaling control used for the initial fit; each wheel step scales by 0.9 or
        // 1.1 with no modifier key.
        graphMouse.add( new ScalingGraphMousePlugin( scalingControl, 0, 0.9f, 1.1f));

        // picking plugin with locked node positions
        LensPickingPlugin<GraphNode, Route> pap = new LensPickingPlugin<>();
        pap.setLocked(true);
        graphMouse.add(pap);
        viewer.setGraphMouse(graphMouse);

        JLabel hintLabel = new JLabel("<html>use mouse to pan<br/>use mousewheel to zoom<br/>shift click to multiple select<br/>ESC to exit</html>");
        hintLabel.setOpaque(false);
        hintLabel.setBackground(Color.BLACK);
        hintLabel.setForeground( Color.decode("0x4040A0"));

        CellConstraints cc = new CellConstraints();
        add( viewer, cc.rc(1, 1, "f,f"));
        viewer.setLayout( new BorderLayout());
        viewer.add( hintLabel, BorderLayout.PAGE_START);

        GraphPanel p = this;
        Dimension d = viewer.getPreferredSize();
        MutableTransformer modelTransformer = p.viewer.getRenderContext().getMultiLayerTransformer().getTransformer(MultiLayerTransformer.Layer.LAYOUT); 
        // Picks the smaller ratio so the whole layout fits; for a 1250x1000 viewer and the
        // 2500x1500 layout this gives min(0.5, 0.667) = 0.5.
        float graphLayoutCentering = Math.min( (1.0f * d.width / p.viewer.getModel().getLayoutModel().getWidth()),  (1.0f * d.height / p.viewer.getModel().getLayoutModel().getHeight()));   
        p.scalingControl.scale(p.viewer , graphLayoutCentering, p.viewer.getCenter());

        // translate the transformed graph into the center of the screen
        modelTransformer.translate( (d.width-p.viewer.getModel().getLayoutModel().getWidth())/2f, 
                (d.height-p.viewer.getModel().getLayoutModel().getHeight())/2f);
    }

    
    /**
     * Overridden by GraphViewerPanel to load one user's stored network instead of the session's.
     */
    protected ServerNetwork getGraphData() {
        return Session.network;
    }

    
    /**
     * Hands the panel back to the controller and clears it.
     */
    protected void reset() {
        controller.restorePanel(this);
        // Removes the viewer and hint label, so initViewer must run again before a graph can show.
        removeAll();
    }
}  // GraphPanel
