/*
 * Tests the network commands on a tiny graph. Before all tests, the user's network file is
 * replaced with the SMALL GraphML, encrypted with the bundled key. "nv reload" then makes the
 * console load it, and the static field keeps the console's model. Most tests type a command and
 * check the printed text, the seen and portScanned flags, or the variable the command fills. All
 * tests share this model, so a flag one test sets stays set for the rest. The static builders also
 * produce GraphML for NetworkStorageTest.
 */
package app.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.commands.CommandRegistry;
import app.crypto.AesCipher;

import com.fenrozo.gui.ConsolePane;
import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.GameFixture;
import com.fenrozo.gui.ScreenManager;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import storage.UserFileStore;

/**
 * The network commands typed at the console of a user whose network is a small test GraphML: the
 * local node reaches far.test over the proxy and hub.test (100 + 300 + 400); the way over
 * detour.test is longer; hidden.test is unseen and unlinked.
 */
class NetworkCommandsTest {

    /**
     * Only the proxy and hub.test start seen. The straight-line distances are 300 from the proxy
     * to hub.test and 400 from hub.test to far.test, matching the hop lengths the route test
     * expects. The detour pair would give 800 and 500. Ports are written as number:service pairs
     * joined by '#'.
     */
    static final String SMALL = graphml(
            node("10.0.0.1", "proxy.securedigital.com", 580, 900, true, "")
            + node("10.0.0.2", "hub.test", 580, 600, true, "")
            + node("10.0.0.3", "far.test", 980, 600, false, "21:ftp#80:http")
            + node("10.0.0.4", "detour.test", 1380, 900, false, "25:smtp")
            + node("10.0.0.5", "hidden.test", 100, 100, false, "")
            + edge("10.0.0.1", "10.0.0.2") + edge("10.0.0.2", "10.0.0.3")
            + edge("10.0.0.1", "10.0.0.4") + edge("10.0.0.4", "10.0.0.3"));

    private static ConsolePanel console;
    /**
     * The console's own model after the reload, so commands typed in tests and direct calls see
     * the same servers.
     */
    private static ServerNetwork network;

    static String node(String ip, String name, double x, double y, boolean seen, String ports) {
        // Values are concatenated without escaping, so names and port lists must not contain XML
        // special characters. A double prints like "580.0".
        return "<node id=\"" + ip + "\"><data key=\"name\">" + name + "</data><data key=\"x\">" + x
                + "</data><data key=\"y\">" + y + "</data><data key=\"seen\">" + seen
                + "</data><data key=\"ports\">" + ports + "</data></node>";
    }

    static String edge(String one, String two) {
        return "<edge source=\"" + one + "\" target=\"" + two + "\"/>";
    }

    static String graphml(String content) {
        // Declares the node keys the data elements refer to. edgedefault="undirected" makes each
        // edge usable in both directions.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">"
                + "<key id=\"name\" for=\"node\"/><key id=\"seen\" for=\"node\"/><key id=\"portScanned\" for=\"node\"/>"
                + "<key id=\"ports\" for=\"node\"/><key id=\"x\" for=\"node\"/><key id=\"y\" for=\"node\"/>"
                + "<graph edgedefault=\"undirected\">" + content + "</graph></graphml>";
    }

    /** Writes a user's network.enc as the game does: GraphML encrypted with the dsk key. */
    static void writeNetwork(String user, String graphml) throws Exception {
        // The network lives at servers/network.enc in the user's directory. mkdirs covers a user
        // that has no servers folder yet.
        File file = new File(UserFileStore.userDir(user), "servers/network.enc");
        file.getParentFile().mkdirs();
        // The key bytes are read from a classpath resource, and the GraphML is encoded as UTF-8
        // before encryption.
        AesCipher.encryptToFile(AesCipher.readBytes(NetworkCommandsTest.class.getClassLoader().getResourceAsStream("com/fenrozo/dsk")),
                graphml.getBytes(StandardCharsets.UTF_8), file);
    }

    @BeforeAll
    static void logInAndReloadTheTestNetwork() throws Exception {
        console = GameFixture.login("Dnet", "pw");
        writeNetwork("Dnet", SMALL);
        // The file is written after login has already loaded a network, so the reload is what
        // swaps in the small graph.
        GameFixture.run("nv reload");
        network = console.network;
    }

    private static String variable(String name) {
        // Commands leave their results in registry variables named after the command; this reads
        // one back as text.
        return CommandRegistry.getVariable(name).getValue();
    }

    private static long count(String text, String part) {
        // Counts matching lines, not occurrences, so a line containing the text twice counts once.
        return text.lines().filter(line -> line.contains(part)).count();
    }

    @Test
    void theRouteIsTheShortestPathWithEachHopsLength() {
        // The shortest total length goes through hub.test, not detour.test. Each hop carries its
        // own length, not a running sum, and the proxy is the first hop at 100.
        List<PingResult> hops = network.getRoute("far.test");
        assertEquals(List.of("proxy.securedigital.com", "hub.test", "far.test"), hops.stream().map(hop -> hop.server.getName()).toList());
        assertEquals(List.of(100.0, 300.0, 400.0), hops.stream().map(hop -> hop.latency).toList());
        // An unknown host yields an empty list, not an exception.
        assertTrue(network.getRoute("nowhere.test").isEmpty());
        // getRoute also accepts an IP. Routing to the local node itself gives one hop of length 0.
        List<PingResult> self = network.getRoute(network.localNode.getIp());
        assertEquals(1, self.size());
        assertEquals(0.0, self.get(0).latency);
    }

    @Test
    void aServerWithoutAHostnameDoesNotBreakALookup() throws Exception {
        // The second node has coordinates but no name data, so a lookup must skip it without
        // failing.
        writeNetwork("Dnameless", graphml(node("10.3.0.1", "proxy.securedigital.com", 580, 900, true, "")
                + "<node id=\"10.3.0.2\"><data key=\"x\">1</data><data key=\"y\">1</data></node>"));
        // Built directly from the user's file instead of through a login.
        ServerNetwork nameless = new ServerNetwork("Dnameless");
        assertTrue(nameless.getRoute("nowhere.test").isEmpty());
    }

    @Test
    void pingRepliesFiveTimesAndMarksTheServerSeen() throws Exception {
        // A ping prints five reply lines and marks the server seen but not port-scanned. An
        // unknown host gives five timeouts.
        assertEquals(5, count(GameFixture.run("ping far.test"), "Replying from far.test [10.0.0.3] - time="));
        Server far = network.findServer("far.test");
        assertTrue(far.seen);
        assertFalse(far.portScanned, "a ping finds the server, not its ports");
        assertEquals(5, count(GameFixture.run("ping nowhere.test"), "Request Timed Out"));
        // qping prints nothing and leaves "true" or "false" in its variable. It accepts an IP as
        // well as a name.
        GameFixture.run("qping 10.0.0.3");
        assertEquals("true", variable("qping"));
        GameFixture.run("qping nowhere.test");
        assertEquals("false", variable("qping"));
        // The answer follows the server's port list: 21 is listed, 22 is not.
        GameFixture.run("pingport far.test 21");
        assertEquals("true", variable("pingport"));
        GameFixture.run("pingport far.test 22");
        assertEquals("false", variable("pingport"));
    }

    @Test
    void traceListsTheHopsOnScreenOrInAFile() throws Exception {
        String shown = GameFixture.run("trace far.test");
        // (?s) lets .* cross line breaks. Hops are numbered from 1 and show the name with the IP
        // in brackets. The trace also marks the hub it passes as seen.
        assertTrue(shown.matches("(?s).* 1: proxy\\.securedigital\\.com \\[10\\.0\\.0\\.1] - time=.* 2: hub\\.test .* 3: far\\.test .*"), shown);
        assertTrue(network.findServer("hub.test").seen);
        // With a file name, the output goes to that file in the image root. The third hop is on
        // the fourth line, so one line comes before the hops.
        GameFixture.run("tracert far.test hops.txt");
        List<String> lines = Files.readAllLines(console.imageRoot.getFile("hops.txt").toPath());
        assertEquals(4, lines.size(), lines.toString());
        assertTrue(lines.get(3).startsWith(" 3: far.test [10.0.0.3] - time="), lines.toString());
        assertTrue(GameFixture.run("trace nowhere.test").contains("nowhere.test is not responding"));
    }

    @Test
    void scanListsTheOpenPortsThatInfoShowsOnlyAfterwards() throws Exception {
        // info hides the ports of a seen server until it has been scanned.
        assertTrue(GameFixture.run("info hub.test").contains("not scanned yet"), "hub.test is seen, its ports are not");
        String scan = GameFixture.run("scan detour.test");
        // detour.test has a single port, so the summary uses the singular "1 open port".
        assertTrue(scan.contains("Open Port: 25 [smtp]") && scan.contains("Scan Complete [1 open port found]"), scan);
        assertTrue(network.findServer("detour.test").seen);
        String info = GameFixture.run("info detour.test");
        // After the scan, info lists the port as "25: smtp".
        assertTrue(info.contains("Hostname: detour.test") && info.contains("IP: 10.0.0.4") && info.contains("25: smtp"), info);
        assertTrue(GameFixture.run("scan nowhere.test").contains("Server not found!"));
    }

    @Test
    void connectRunsThePortsServiceScriptAsTheRemoteServer() throws Exception {
        // host:port runs the service script of that port. While it runs, remotename reads
        // far.test. When connect returns, the current node is the local one again.
        GameFixture.run("connect far.test:21");
        assertEquals("far.test", variable("remotename"), "ftp.dss asked for the remote name while connected");
        assertEquals(network.localNode, network.getCurrentNode());
        GameFixture.run("connectedname");
        assertEquals(network.localNode.getName(), variable("connectedname"));
        // A port given after a space that the server does not list times out, just as an unknown
        // host does.
        assertTrue(GameFixture.run("connect far.test 22").contains("Connect timed out"));
        assertTrue(GameFixture.run("connect nowhere.test").contains("Connect timed out"));
    }

    @Test
    void lookupsFillTheirVariables() throws Exception {
        GameFixture.run("getmyip");
        GameFixture.run("getmyhostname");
        GameFixture.run("getipfromhostname hub.test");
        GameFixture.run("gethostnamefromip 10.0.0.3");
        GameFixture.run("remoteip");
        // remoteip equals the local IP because no connection is open at this point.
        assertEquals(List.of(network.localNode.getIp(), network.localNode.getName(), "10.0.0.2", "far.test", network.localNode.getIp()),
                List.of(variable("getmyip"), variable("getmyhostname"), variable("getipfromhostname"), variable("gethostnamefromip"), variable("remoteip")));
        GameFixture.run("getipfromhostname nowhere.test");
        // A failed lookup empties the variable instead of keeping hub.test's IP from the earlier
        // call.
        assertEquals("", variable("getipfromhostname"));
    }

    /** Types the line key by key into a fresh prompt, presses Tab and answers the input line. */
    private static String typeAndComplete(String typed) throws Exception {
        ConsolePane pane = console.console;
        // Starts a fresh prompt so the typed text is the whole input line.
        console.newLine();
        // One-element array so the lambda can hand the committed line back to this thread.
        String[] line = new String[1];
        // The typing, the Tab press and the commit run in order on the Swing thread, and
        // invokeAndWait returns only after all three.
        SwingUtilities.invokeAndWait(() -> {
            for (char c : typed.toCharArray()) pane.handler.keyTyped(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            pane.handler.keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
            line[0] = pane.commitInput();
        });
        return line[0];
    }

    @Test
    void tabCompletesOnlySeenServerNames() throws Exception {
        // hub.test is seen, so "hu" completes. hidden.test is not, so "hid" stays as typed.
        assertEquals("qping hub.test", typeAndComplete("qping hu"));
        assertEquals("qping hid", typeAndComplete("qping hid"));
    }

    @Test
    void theMapShowsTheSeenServersAndEscapeGoesBack() throws Exception {
        ScreenManager screens = ScreenManager.getInstance();
        GameFixture.run("nv");
        // The empty task runs only after any Swing work queued before it, so the visibility check
        // sees the switched screen.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(screens.networkScreen.isVisible());
        // The map viewer is expected to be the screen's first child.
        VisualizationViewer<?, ?> map = (VisualizationViewer<?, ?>) screens.networkScreen.getComponent(0);
        Set<String> shown = map.getModel().getNetwork().nodes().stream().map(node -> ((Server) node).getName()).collect(Collectors.toSet());
        // containsAll, not equality: servers other tests marked seen may also appear.
        assertTrue(shown.containsAll(Set.of(network.localNode.getName(), "proxy.securedigital.com", "hub.test")), shown.toString());
        assertFalse(shown.contains("hidden.test"));
        // Runs the screen's "close" action directly, with a null event, in place of a real Escape
        // key press.
        SwingUtilities.invokeAndWait(() -> screens.networkScreen.getActionMap().get("close").actionPerformed(null));
        assertTrue(screens.consoleScreen.isVisible());
        assertFalse(screens.networkScreen.isVisible());
    }
}
