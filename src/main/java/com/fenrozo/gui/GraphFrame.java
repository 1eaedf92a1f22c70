/*
 * Swing panel that shows a ServerNetwork as a graph, with a save label and a close label
 * underneath. The constructor only lays out the labels and an empty, transparent content panel.
 * buildGraph creates the viewer from getGraph and places it in content, and clearGraph removes it
 * again. Subclasses can override getGraph to supply a different network. main runs a standalone
 * viewer whose menu lists the folders in data/Users.
 */
package com.fenrozo.gui;

import com.google.common.graph.MutableNetwork;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import edu.uci.ics.jung.layout.algorithms.StaticLayoutAlgorithm;
import edu.uci.ics.jung.layout.model.Point;
import edu.uci.ics.jung.visualization.BaseVisualizationModel;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.PluggableGraphMouse;
import edu.uci.ics.jung.visualization.control.ScalingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TranslatingGraphMousePlugin;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.File;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import app.AppDirs;
import app.network.GraphNode;
import app.network.Route;
import app.network.ServerNetwork;
import app.ui.LensPickingPlugin;
import app.ui.NodeCreatingPlugin;

/**
 * Shows the server network as a graph, with a save button and a close
 * button below it.
 */
public class GraphFrame extends JPanel {

    /**
     * Holds the graph viewer; its background is transparent.
     */
    final JPanel content;

    /**
     * Taken from the MainPanel singleton at construction; its trackPanel field is only read later,
     * when getGraph runs.
     */
    private final MainPanel owner = MainPanel.getInstance();

    /**
     * Null until buildGraph runs; BackgroundPainter and the menu actions read it directly.
     */
    VisualizationViewer<GraphNode, Route> viewer;

    /**
     * Created in buildGraph and shared by the scaling mouse plugin and by callers that zoom the
     * view.
     */
    transient CrossoverScalingControl scalingControl;

    /**
     * A graph panel with two buttons. The save button stores the graph,
     * the close button clears the viewer.
     *
     */
    public GraphFrame() {
        // Columns: gap, growing column, save column, gap, close column, gap. Rows: gap, growing
        // content row, gap, button row, gap.
        this.setLayout(new FormLayout(
                "3dlu,p:g,p,3dlu,p,3dlu,", // columns
                "3dlu,p:g,3dlu,p,3dlu" // rows
        ));

        this.setBackground(Color.BLACK);
        // Define the icons used to visualize the window

        ImageIcon saveIcon = new ImageIcon("data/Images/btn_save.png");
        ImageIcon savePressedIcon = new ImageIcon("data/Images/btn_save_pressed.png");

        ImageIcon closeIcon = new ImageIcon("data/Images/btn_close.png");
        ImageIcon closePressedIcon = new ImageIcon("data/Images/btn_close_pressed.png");

        // Saves the current network.
        JLabel saveIconLabel = new JLabel(saveIcon);
        saveIconLabel.addMouseListener(new PressIconListener(this, savePressedIcon, saveIcon));
        // Clears the graph view without saving.
        JLabel closeIconLabel = new JLabel(closeIcon);
        closeIconLabel.addMouseListener(new BackIconListener(this, closePressedIcon, closeIcon));

        this.content = new JPanel();
        this.content.setLayout(new BorderLayout());
        // transparent
        this.content.setOpaque(false);

        // The buttons are self explaining.
        CellConstraints cc = new CellConstraints();
        // rc(row, col): save sits at row 4, column 3 and close at row 4, column 5. The content
        // spans row 2, columns 2 to 5.
        this.add(saveIconLabel,
                cc.rc(4, 3, CellConstraints.FILL, CellConstraints.FILL));
        this.add(closeIconLabel,
                cc.rc(4, 5, CellConstraints.FILL, CellConstraints.FILL));
        this.add(content,
                cc.rchw(2, 2, 1, 4, CellConstraints.FILL, CellConstraints.FILL));
    }

    /**
     * If data/Users cannot be listed, requireNonNull throws and no window is shown.
     */
    public static void main(String[] args) {

        JFrame networkViewer = new JFrame("Dark Signs J - Networkgraph Viewer");
        networkViewer.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        networkViewer.setJMenuBar(new JMenuBar());

        JMenu menu = new JMenu("User");

        // The same builder goes to the view and to every menu action. An action writes the chosen
        // profile name into it before rebuilding the graph.
        StringBuilder selectionModel = new StringBuilder();
        File root = new File(AppDirs.getBaseDir(), "data/Users");

        ClearableGraphFrame view = new ClearableGraphFrame(selectionModel);

        networkViewer.getContentPane().add(view);

        for (File profile : Objects.requireNonNull(root.listFiles())) {
            if (profile.isDirectory()) {
                // One menu item per subfolder, named after that folder; plain files are skipped.
                menu.add(new JMenuItem(new NetworkSelectAction(profile.getName(),
                        selectionModel, view, networkViewer)));
            }
        }
        // add the menu to the top of the frame
        networkViewer.getJMenuBar().add(menu);
        networkViewer.getContentPane().setBackground(Color.BLACK);
        networkViewer.setExtendedState(Frame.MAXIMIZED_BOTH);
        networkViewer.setVisible(true);
        // Fixes the maximized size as the preferred size, so a later pack() keeps the frame at
        // that size.
        networkViewer.setSize(networkViewer.getWidth(), networkViewer.getHeight());
        networkViewer.setPreferredSize(networkViewer.getSize());
    }

    /**
     * Builds the viewer for the network: static node positions, server icons,
     * node labels, port tooltips, dashed green routes, a background image and
     * mouse plugins for panning, zooming, picking and editing.
     */
    final void buildGraph() {
        // The network is read once here; replacing the graph later has no effect on the viewer
        // until buildGraph runs again.
        MutableNetwork<GraphNode, Route> g = getGraph().network;

        StaticLayoutAlgorithm<GraphNode> layout
                = new StaticLayoutAlgorithm<>();

        // Nodes are placed at their stored x and y, and the static layout never moves them.
        Function<GraphNode, Point> initializer
                = (n) -> Point.of(n.x, n.y);

        // The 2500×1500 layout size is what the menu action uses to center and scale the view.
        BaseVisualizationModel<GraphNode, Route> model
                = new BaseVisualizationModel<>(g, layout, initializer,
                        new Dimension(2500, 1500));

        // Sized from the panel's current size, which is 0×0 if the panel has not been laid out
        // yet.
        this.viewer = new VisualizationViewer<>(
                model,
                new Dimension(this.getWidth(), this.getHeight())
        );

        ImageIcon icon = new ImageIcon("data/Images/serverIcon.png");
        Function<GraphNode, Icon> vertexIcon = (n) -> icon;
        Function<GraphNode, String> edgeLabel = (n) -> Objects.requireNonNull(n).toString();
        // Lists every open port, one per line. Example: "% 4d" turns port 22 into "  22", padded
        // to four characters.
        Function<GraphNode, String> vertexTooltip = (n) -> {
            if (n.getPorts().length == 0) {
                return "<no open port>";
            };

            StringBuilder sb = new StringBuilder("<html>");
            for (Integer port : n.getPorts()) {
                sb.append(String.format("% 4d: %s", port, n.getPortLabel(port))).append("<br/>");
            }
            sb.append("</html>");

            return sb.toString();
        };
        // Every route gets the same color and, below, the same stroke.
        Function<Route, Paint> topdog = (e) -> Color.decode("0xA0E040");
        // 2-pixel line with the dash pattern: 3 on, 6 off, 1 on, 6 off.
        Function<Route, Stroke> dashed = (r) -> new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f,
                new float[]{3.0f, 6.0f, 1.0f, 6.0f}, 0.0f);

        // Create a custom label renderer to position the label
        PlainNodeLabel nodeLabelRenderer = new PlainNodeLabel(this);
        // Label below the node
        this.viewer.getRenderer().getNodeLabelRenderer().setPosition(Renderer.NodeLabel.Position.S);
        // icons as node
        this.viewer.getRenderContext().setNodeIconFunction(vertexIcon::apply);
        // node label text
        this.viewer.getRenderContext().setNodeLabelFunction(edgeLabel::apply);
        // custom label renderer
        this.viewer.getRenderContext().setNodeLabelRenderer(nodeLabelRenderer);
        // dashed route stroke
        this.viewer.getRenderContext().setEdgeStrokeFunction(dashed::apply);
        // Tooltips list the open ports of the node
        this.viewer.setNodeToolTipFunction(vertexTooltip::apply);
        // Color for the routes
        this.viewer.getRenderContext().setEdgeDrawPaintFunction(topdog::apply);
        // background
        this.viewer.setBackground(Color.BLACK);
        ImageIcon globe = new ImageIcon("data/Images/USA_Night.png");
        BackgroundPainter screensaver = new BackgroundPainter(this, globe);
        // Pre-render, so the image is painted behind the nodes and routes on every repaint.
        this.viewer.addPreRenderPaintable(screensaver);

        scalingControl = new CrossoverScalingControl();

        // Plugins for panning, wheel zooming through scalingControl, picking, and creating nodes
        // and routes.
        PluggableGraphMouse m = new PluggableGraphMouse();
        m.add(new TranslatingGraphMousePlugin());
        m.add(new ScalingGraphMousePlugin(scalingControl, 0));
        m.add(new LensPickingPlugin<>());
        m.add(new NodeCreatingPlugin(GraphNode::new, Route::new));

        viewer.setGraphMouse(m);

        JLabel hotKeys = new JLabel("<html>use mouse to pan<br/>use mousewheel to zoom<br/>SHIFT to multiple select<br/>drag server to change positions<br/>CTRL add new route<br/CTRL + SHIFT delete route></html>");
        hotKeys.setOpaque(false);
        hotKeys.setBackground(Color.BLACK);
        hotKeys.setForeground(Color.decode("0x4040A0"));
        hotKeys.setHorizontalAlignment(JLabel.LEFT);
        hotKeys.setVerticalAlignment(JLabel.TOP);

        // BorderLayout puts the hint label along the top edge, over the graph.
        viewer.setLayout(new BorderLayout());
        viewer.add(hotKeys, BorderLayout.PAGE_START);
        this.content.add(this.viewer, BorderLayout.CENTER);
    }

    /**
     * Reads the trackPanel of the MainPanel singleton at call time, so it must be set before
     * buildGraph is used.
     */
    protected ServerNetwork getGraph() {
        return this.owner.trackPanel.network;
    }

    /**
     * Removes the viewer from content without repainting. The viewer field keeps pointing at the
     * old viewer until the next buildGraph.
     */
    protected void clearGraph() {
        this.content.removeAll();
    }

}
