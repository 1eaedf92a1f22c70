/*
 * Checks that a user's network survives saving and loading, in three ways. Through two logins, the
 * second must find a seen flag set in the first. Through NetworkStorage.save and load on a
 * hand-built Guava network, every field and both parallel routes must survive. From a file whose
 * port list cannot be read, loading must leave only the local node.
 */
package app.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrozo.gui.GameFixture;

import com.google.common.graph.MutableNetwork;
import com.google.common.graph.NetworkBuilder;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class NetworkStorageTest {

    private static MutableNetwork<Server, Route> newNetwork() {
        // Undirected with parallel edges, so the two routes between the same pair in the
        // round-trip test can both exist.
        return NetworkBuilder.undirected().allowsParallelEdges(true).build();
    }

    @Test
    void theNetworkIsSavedWhenTheUserLeavesAndLoadedAtLoad() throws Exception {
        GameFixture.login("Dsave", "pw");
        // A fresh user starts with this server unseen.
        assertFalse(GameFixture.screens().consoleScreen.network.findServer("www.securedigital.com").seen);
        GameFixture.run("qping www.securedigital.com");
        String before = GameFixture.screens().consoleScreen.network.localNode.getName();
        // The second login must store the first session's network and load it back. Its new local
        // node must be the only one of that kind, so the old local node was not stored.
        ServerNetwork loaded = GameFixture.login("Dsave", "pw").network;
        assertTrue(loaded.findServer("www.securedigital.com").seen);
        assertEquals(1, loaded.network.nodes().stream().filter(server -> server.getName().endsWith(".users.securedigital.com")).count(),
                "only the new local node, " + before + " was not saved");
    }

    @Test
    void saveAndLoadKeepServersPortsFlagsPlacesAndRoutes() throws Exception {
        GameFixture.dataDir();
        MutableNetwork<Server, Route> network = newNetwork();
        Server one = new Server("10.1.0.1", "one.test");
        one.addPort(21, "ftp");
        one.addPort(80, "http");
        one.seen = true;
        one.x = 12.5;
        one.y = 1400.25;
        Server two = new Server("10.1.0.2", "two.test");
        two.portScanned = true;
        network.addEdge(one, two, new Route());
        network.addEdge(one, two, new Route());
        // a user that has no servers folder yet
        NetworkStorage.save("Dround", network);

        MutableNetwork<Server, Route> back = newNetwork();
        NetworkStorage.load("Dround", back);
        // Both parallel routes come back, not one merged edge.
        assertEquals(2, back.edges().size());
        Server oneBack = back.nodes().stream().filter(server -> server.getIp().equals("10.1.0.1")).findFirst().orElseThrow();
        Server twoBack = back.nodes().stream().filter(server -> server.getIp().equals("10.1.0.2")).findFirst().orElseThrow();
        // Ports come back as number:service pairs joined by '#'. Fractional coordinates survive
        // unchanged.
        assertEquals(List.of("one.test", "21:ftp#80:http", true, false, 12.5, 1400.25),
                List.of(oneBack.getName(), oneBack.serializePorts(), oneBack.seen, oneBack.portScanned, oneBack.x, oneBack.y));
        assertEquals(List.of("two.test", "", false, true), List.of(twoBack.getName(), twoBack.serializePorts(), twoBack.seen, twoBack.portScanned));
    }

    @Test
    void aBadNumberLoadsNothingAndTheLocalNodeStandsAlone() throws Exception {
        GameFixture.dataDir();
        // "http:80" reverses the pair, so the part read as a number is not a number. The whole
        // load then yields no servers, not only the bad one.
        NetworkCommandsTest.writeNetwork("Dbad", NetworkCommandsTest.graphml(
                NetworkCommandsTest.node("10.2.0.1", "proxy.securedigital.com", 1, 1, true, "")
                + NetworkCommandsTest.node("10.2.0.2", "bad.test", 1, 1, true, "http:80")));
        ServerNetwork network = new ServerNetwork("Dbad");
        assertEquals(Set.of(network.localNode), network.network.nodes());
    }
}
