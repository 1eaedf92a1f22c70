/*
 * Lays out a map area above save and close buttons. On buildGraph it draws the ServerNetwork
 * returned by getModel as a graph whose servers sit at their own x and y coordinates over a
 * background image. The button listeners call back into the panel: saving reads getModel and the
 * viewer field, and closing calls clearGraph, which removes the viewer from mapContainer.
 * Subclasses change where the network comes from by overriding getModel, as UserGraphPanel does
 * for the standalone viewer started by main.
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
import javax.swing.SwingConstants;

import app.ui.GraphPopupPlugin;
import app.ui.LensPickingPlugin;
import app.network.Route;
import app.network.Server;
import app.network.ServerNetwork;
import app.settings.SettingsManager;

/**
 * Shows the console screen's ServerNetwork as a graph drawn over a map image, with save and close
 * buttons below it.
 */
public class NetworkGraphPanel extends JPanel {

    /**
     * Holds the viewer in its center; clearGraph empties it.
     */
    final JPanel mapContainer;
    private final ScreenManager screens;
    /**
     * Set by buildGraph and null before its first call; SaveButtonListener uses it to rebuild the
     * edge index.
     */
    VisualizationViewer<Server, Route> viewer;
    /**
     * Zoom control shared with the wheel plugin, created anew by each buildGraph.
     */
    transient CrossoverScalingControl scalingControl;

    public NetworkGraphPanel(ScreenManager manager) {
        this.screens = manager;
        // Columns are a margin, the growing map column, the save button, a gap, the close button
        // and a margin. Rows are a margin, the growing map row, a gap, the button row and a
        // margin. The map cell spans columns 2 to 5, so the buttons sit under its right end.
        setLayout(new FormLayout(
                "3dlu,p:g,p,3dlu,p,3dlu,",
                /* rows: */ "3dlu,p:g,3dlu,p,3dlu")); // rows 1 to 5
        setBackground(Color.BLACK);
        // Each button has a normal and a pressed image from data/Images under the settings
        // directory, and its listener swaps between them on press and release.
        final ImageIcon btnSaveIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/btn_save.png"),
                btnSavePressedIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/btn_save_pressed.png"),
                btnReturnIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/btn_close.png"),
                btnReturnPressedIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/btn_close_pressed.png");
        JLabel btnSave = new JLabel(btnSaveIcon);
        btnSave.addMouseListener(new SaveButtonListener(this, btnSavePressedIcon, btnSaveIcon));
        JLabel btnReturn = new JLabel(btnReturnIcon);
        btnReturn.addMouseListener(new CloseButtonListener(this, btnReturnPressedIcon, btnReturnIcon));
        mapContainer = new JPanel();
        mapContainer.setLayout(new BorderLayout());
        mapContainer.setOpaque(false);
        // Layout manager constraints
        CellConstraints cc = new CellConstraints();
        add(btnSave, cc.rc(4, 3, "f,f"));
        add(btnReturn, cc.rc(4, 5, "f,f"));
        add(mapContainer, cc.rchw(2, 2, 1, 4, "f,f"));
    }

    /**
     * Runs the graph viewer on its own. A User menu gets one entry per folder under data/Users,
     * and each entry's action shares currentUser and mapPanel with the UserGraphPanel, whose
     * getModel takes its network name from currentUser.
     */
    public static void main(String[] args) {
        javax.swing.JFrame mainFrame =
                new JFrame("Dark Signs J - Networkgraph Viewer");
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JMenuBar menu = new JMenuBar();
        mainFrame.setJMenuBar(menu);
        JMenu userMenu = new JMenu("User");
        StringBuilder currentUser = new StringBuilder();
        File userDir = new File(SettingsManager.getDir(), "data/Users");
        // Created without a ScreenManager, which is fine because UserGraphPanel's getModel never
        // reads it.
        UserGraphPanel mapPanel = new UserGraphPanel(null, currentUser);
        mainFrame.getContentPane().add(mapPanel);
        // requireNonNull throws when data/Users is missing or cannot be listed; plain files there
        // get no menu entry.
        for (File file : Objects.requireNonNull(userDir.listFiles())) {
            if (file.isDirectory())
                userMenu.add(
                        new JMenuItem(
                                new NetworkSelectAction(file.getName(), currentUser, mapPanel, mainFrame)));
        }
        mainFrame.getJMenuBar().add(userMenu);
        mainFrame.getContentPane().setBackground(Color.BLACK);
        mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        mainFrame.setVisible(true);
        mainFrame.setSize(mainFrame.getWidth(), mainFrame.getHeight());
        mainFrame.setPreferredSize(mainFrame.getSize());
    }

    final void buildGraph() {
        MutableNetwork<Server, Route> network = getModel().network;
        final StaticLayoutAlgorithm<Server> textLayout = new StaticLayoutAlgorithm<>();
        @SuppressWarnings("SuspiciousNameCombination")
        final Function<Server, Point> layoutTransformer = server -> Point.of(server.x, server.y);
        BaseVisualizationModel<Server, Route> model =
                new BaseVisualizationModel<>(
                        network,
                        textLayout,
                        layoutTransformer,
                        new Dimension(2500, 1500));
        // Uses the map area's current size, which is 0 by 0 before it has been laid out; the
        // whole panel's size would push the buttons below it out of view.
        viewer = new VisualizationViewer<>(model, new Dimension(mapContainer.getWidth(), mapContainer.getHeight()));

        final ImageIcon serverIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/serverIcon.png");
        // Every server is drawn with the same icon.
        final Function<Server, Icon> nodeImageShapeFunction = server -> serverIcon;
        var stringer = new Function<Server, String>() {
            @Override
            public String apply(Server o) {
                // Labels use the server's toString, and a null server throws here.
                return Objects.requireNonNull(o).toString();
            }
        };

        var tipper = new Function<Server, String> () {
            @Override
            public String apply(Server server) {
                // The tooltip lists one line per open port with its service. The space flag and
                // width 4 pad the number, e.g. port 22 gives "  22: " followed by the service
                // name.
                if (server.getPortNumbers().length == 0) {
                    return "<no open port>";
                }
                else {
                    StringBuilder sb = new StringBuilder("<html>");
                    for (Integer port : server.getPortNumbers())
                    sb.append(String.format("% 4d: %s", port, server.getService(port))).append("<br/>");
                    sb.append("</html>");
                    return sb.toString();
            }
          }
        };
        Function<Route, Paint> edgePainter = route -> Color.decode("0xA0E040");
        Function<Route, Stroke> edgeStroker =
                (Route link) ->
                        new BasicStroke(
                                2.0f,
                                BasicStroke.CAP_SQUARE,
                                BasicStroke.JOIN_MITER,
                                10.0f /* miter limit */,
                                new float[] {3.0f, 6.0f, 1.0f, 6.0f} /* dash pattern */,
                                0.0f /* dash phase */);
        PortLabelRenderer labelRenderer =
                new PortLabelRenderer();
        // Labels go below each server icon.
        viewer.getRenderer().getNodeLabelRenderer().setPosition(Renderer.NodeLabel.Position.S);
        viewer.getRenderContext().setNodeIconFunction(nodeImageShapeFunction::apply);
        viewer.getRenderContext().setNodeLabelFunction(stringer::apply);
        viewer.getRenderContext().setNodeLabelRenderer(labelRenderer);
        viewer.getRenderContext().setEdgeStrokeFunction(edgeStroker::apply);
        viewer.setNodeToolTipFunction(tipper::apply);
        viewer.getRenderContext().setEdgeDrawPaintFunction(edgePainter::apply);
        viewer.setBackground(Color.BLACK);
        final ImageIcon mapIcon = new ImageIcon(SettingsManager.getDir() + "/data/Images/USA_Night.png");
        // Pre-render paintables are drawn before the graph, so the map image lies under the
        // servers and routes.
        viewer.addPreRenderPaintable(new ImageBackgroundPainter(viewer, mapIcon));
        scalingControl = new CrossoverScalingControl();
        PluggableGraphMouse mouse =
                new PluggableGraphMouse();
        // Picking comes first: a drag that starts on a server moves it and is consumed, any other
        // drag pans.
        mouse.add(
                new LensPickingPlugin<>());
        mouse.add(new TranslatingGraphMousePlugin());
        // With a modifier mask of 0, the plain mouse wheel zooms.
        mouse.add(new ScalingGraphMousePlugin(scalingControl, 0));
        mouse.add(
                new GraphPopupPlugin(Server::new, Route::new));
        viewer.setGraphMouse(mouse);
        JLabel hintLabel =
                new JLabel(
                        "<html>use mouse to pan"
                                + "<br/>use mousewheel to zoom"
                                + "<br/>SHIFT to multiple select"
                                + "<br/>drag server to change positions"
                                + "<br/>right click to add or delete</html>");
        hintLabel.setOpaque(false);
        hintLabel.setBackground(Color.BLACK);
        hintLabel.setForeground(Color.decode("0x4040A0"));
        hintLabel.setHorizontalAlignment(SwingConstants.LEFT);
        hintLabel.setVerticalAlignment(SwingConstants.TOP);
        // The viewer gets a BorderLayout so the hint label keeps to the top strip over the graph.
        viewer.setLayout(new BorderLayout());
        viewer.add(hintLabel, BorderLayout.PAGE_START);
        // Each call adds a new viewer, and clearGraph is what removes the previous one.
        mapContainer.add(viewer, BorderLayout.CENTER);
    }

    protected ServerNetwork getModel() {
        // Reads the console screen's network, so the manager's consoleScreen must be set before
        // buildGraph or a save.
        return screens.consoleScreen.network;
    }

    protected void clearGraph() {
        // Only removes the viewer and leaves the network untouched; buildGraph must run again to
        // show it.
        mapContainer.removeAll();
    }
}
