/*
 * Drives the network editor's actions on a logged-in user's model. It then clicks the panel's Save
 * label and reloads the stored file to check each edit. Reflection reaches the private buildGraph
 * method and viewer field, so the actions work on the viewer the panel itself uses. The edits are:
 * add a route, install a service on a new port, remove a port, delete a route and a server, and
 * drag a node. A second test checks that the port field accepts digits only.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.crypto.EncryptedStreams;
import app.network.NetworkStorage;
import app.network.Route;
import app.network.Server;
import app.network.ServerNetwork;
import app.settings.SettingsManager;

import com.fenrozo.gui.GameFixture;
import com.fenrozo.gui.NetworkGraphPanel;

import com.google.common.graph.MutableNetwork;
import com.google.common.graph.NetworkBuilder;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkEditorTest {

    private static MouseEvent mouse(java.awt.Component on, int id, Point at) {
        // A left-button event with click count 1 and no popup trigger.
        return new MouseEvent(on, id, 0, InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    @SuppressWarnings("unchecked")
    void whatTheEditorsActionsDoIsWhatSaveWrites(@TempDir Path temp) throws Exception {
        ServerNetwork model = GameFixture.login("Dedit", "pw").network;
        MutableNetwork<Server, Route> network = model.network;
        Server proxy = model.findServer("proxy.securedigital.com"), scan = model.findServer("scan.com");
        Server www = model.findServer("www.securedigital.com"), mail = model.findServer("mail.fenrozo.com");
        // the editor panel on the user's network, its map built as picking a user builds it
        NetworkGraphPanel editor = new NetworkGraphPanel(GameFixture.screens());
        Method buildGraph = NetworkGraphPanel.class.getDeclaredMethod("buildGraph");
        buildGraph.setAccessible(true);
        // The viewer field is filled by buildGraph, so that private method must run before the
        // field is read.
        buildGraph.invoke(editor);
        Field viewerField = NetworkGraphPanel.class.getDeclaredField("viewer");
        viewerField.setAccessible(true);
        VisualizationViewer<Server, Route> viewer = (VisualizationViewer<Server, Route>) viewerField.get(editor);
        // Factories for new servers and routes. Here the popup is used only for installScript.
        GraphPopupPlugin popup = new GraphPopupPlugin(Server::new, Route::new);

        // Adds a route between scan.com and the mail server. The later assertion expects it to be
        // the only edge in the saved file.
        new AddRouteAction(popup, "", network, scan, mail, viewer).actionPerformed(null);
        File source = temp.resolve("service").toFile();
        Files.writeString(source.toPath(), "say hello\n");
        // Installs the source file as service "dtest" on port 8080. Both the saved port list and
        // the encrypted profile file come from this call.
        popup.installScript(mail, "8080", "dtest", source);
        DeletePortAction deletePort = new DeletePortAction("");
        // The action reads its target from these values, not from its constructor. It removes port
        // 25 from the mail server.
        deletePort.putValue("port", 25);
        deletePort.putValue("server", mail);
        deletePort.actionPerformed(null);
        // Deletes the route between the proxy and scan.com, then the www server.
        new DeleteRouteAction("", viewer.getPickedEdgeState(), network.edgeConnectingOrNull(proxy, scan), network, viewer).actionPerformed(null);
        new DeleteServerAction("", viewer.getPickedNodeState(), www, network, viewer).actionPerformed(null);
        // drag mail.fenrozo.com 40 to the right and 30 down
        double x = mail.x, y = mail.y;
        // Turns layout coordinates into view coordinates, rounded to a pixel, so the press lands
        // on the node.
        Point2D view = viewer.getRenderContext().getMultiLayerTransformer().transform(new Point2D.Double(x, y));
        Point at = new Point((int) Math.round(view.getX()), (int) Math.round(view.getY()));
        LensPickingPlugin<Server, Route> picking = new LensPickingPlugin<>();
        picking.mousePressed(mouse(viewer, MouseEvent.MOUSE_PRESSED, at));
        // Moves 40 right and 30 down. The saved position is expected at x + 40, y + 30, one layout
        // unit per pixel.
        at.translate(40, 30);
        picking.mouseDragged(mouse(viewer, MouseEvent.MOUSE_DRAGGED, at));
        picking.mouseReleased(mouse(viewer, MouseEvent.MOUSE_RELEASED, at));

        JLabel save = (JLabel) editor.getComponent(0);
        // The panel's first component is the Save label, and its first mouse listener performs the
        // save.
        save.getMouseListeners()[0].mouseClicked(mouse(save, MouseEvent.MOUSE_CLICKED, new Point(1, 1)));
        // a right-click on the proxy after Save picks from the viewer's indexes, which hold the local node's new route
        assertEquals(proxy, viewer.getPickSupport().getNode(viewer.getModel().getLayoutModel(), proxy.x, proxy.y));
        // The result is not checked; the call must simply not throw.
        viewer.getPickSupport().getEdge(viewer.getModel().getLayoutModel(), proxy.x, proxy.y);

        MutableNetwork<Server, Route> saved = NetworkBuilder.undirected().allowsParallelEdges(true).build();
        NetworkStorage.load("Dedit", saved);
        // The local node is not saved and the www server is gone, leaving three names.
        assertEquals(Set.of("proxy.securedigital.com", "scan.com", "mail.fenrozo.com"),
                saved.nodes().stream().map(Server::getName).collect(Collectors.toSet()), "no local node, no www");
        // Edges are compared as unordered name pairs, and only the added route remains.
        assertEquals(Set.of(Set.of("scan.com", "mail.fenrozo.com")),
                saved.edges().stream().map(route -> Set.of(saved.incidentNodes(route).nodeU().getName(), saved.incidentNodes(route).nodeV().getName())).collect(Collectors.toSet()));
        Server mailBack = saved.nodes().stream().filter(server -> server.getName().equals("mail.fenrozo.com")).findFirst().orElseThrow();
        // 25 was removed and 8080 added, and 80 is kept, listed in ascending order.
        assertEquals("80:http#8080:dtest", mailBack.serializePorts());
        // The 0.001 tolerance absorbs rounding from the view transform.
        assertEquals(x + 40, mailBack.x, 0.001);
        assertEquals(y + 30, mailBack.y, 0.001);
        assertTrue(EncryptedStreams.isEncryptedFile(new File(SettingsManager.getDir(), "data/Profiles/fenrozo/dtest.dss")));
    }

    @Test
    void aPortMustBeANumber() throws Exception {
        PlainDocument port = new PlainDocument();
        port.setDocumentFilter(new IntegerOnlyFilter());
        port.insertString(0, "80", null);
        port.insertString(1, "a", null);
        port.insertString(2, "8", null);
        // The filter drops "a", so "8" at offset 2 is appended: "80" + "8" gives "808".
        assertEquals("808", port.getText(0, port.getLength()));
    }
}
