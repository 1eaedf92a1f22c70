/*
 * Saves a profile's server network and reads it back as GraphML text. The text is AES-encrypted
 * into the profile's servers/network.enc, or kept as plain XML at a fixed path when the profile is
 * "default" and the ds.uncompiled environment variable is "true". save writes each Server's IP as
 * the node ID, plus name, seen, port scan state, ports and x/y as node data. load parses this
 * through node, edge and graph factories into a temporary network, then copies it into the
 * caller's graph.
 */
package app.network;

import com.google.common.graph.EndpointPair;
import com.google.common.graph.MutableNetwork;
import com.google.common.graph.NetworkBuilder;
import com.google.common.io.Files;

import edu.uci.ics.jung.io.GraphIOException;
import edu.uci.ics.jung.io.GraphMLWriter;
import edu.uci.ics.jung.io.graphml.EdgeMetadata;
import edu.uci.ics.jung.io.graphml.GraphMLReader2;
import edu.uci.ics.jung.io.graphml.GraphMetadata;
import edu.uci.ics.jung.io.graphml.NodeMetadata;

import app.crypto.AesCipher;
import app.settings.SettingsManager;

import storage.UserFileStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the server node network storage
 */
public
class NetworkStorage {
    private static final Logger logger = LoggerFactory.getLogger(NetworkStorage.class);

    private
    NetworkStorage() {
    }

    /**
     * Writes the graph as GraphML, creating the servers folder if needed. A failure is logged as an
     * error and returns false, and the file is left as it was or partly written.
     */
    public static
    boolean save(String profileId, MutableNetwork<Server, Route> graph) {

        File                   file, profileDir;

        GraphMLWriter<Server, Route> writer;
        profileDir = UserFileStore.userDir(profileId);
        // The plain XML path is relative to the working directory, and load tests the same
        // condition, so both sides use the same file.
        if (profileId.equals("default") && "true".equals(System.getenv("ds.uncompiled"))) {
            file = new File("data/Profiles/fenrozo/network/network.xml");
        } else {
            file = new File(profileDir,
                                   "servers/network.enc");
        }

        // The key resource is opened in both branches, so a missing resource fails the save
        // through the catch below even when plain XML would be written.
        try (StringWriter sw = new StringWriter();
                BufferedInputStream keyStream = new BufferedInputStream(Objects.requireNonNull(NetworkStorage.class.getClassLoader() .getResource("com/fenrozo/dsk")).openStream())) {
            (writer = new GraphMLWriter<>()).setNodeIDs(Server::getIp);
            writer.addNodeData("name",
                null,
                "",
                Server::getName);
            writer.addNodeData("seen",
                null,
                "false",
                node -> String.valueOf(node != null && node.isSeen()));
            writer.addNodeData("portScanned",
                null,
                "false",
                node -> String.valueOf(node != null && node.portScanned));
            // Ports are written as port:description pairs joined by '#', e.g. "22:ssh#80:http",
            // which the node factory in load splits back.
            writer.addNodeData("ports",
                null,
                "",
                Server::serializePorts);
            writer.addNodeData("x",
                null,
                "0",
                node -> Double.toString(node.x));
            writer.addNodeData("y",
                null,
                "0",
                node -> Double.toString(node.y));

            // The whole document is rendered into memory first, so a writer failure leaves the
            // target file untouched.
            writer.save(graph,
                sw);
            file.getParentFile().mkdirs();
            if (profileId.equals("default") && "true".equals(System.getenv("ds.uncompiled"))) {
                Files.write(sw.toString()
                                  .getBytes(StandardCharsets.UTF_8),
                    file);
            } else {
                // The UTF-8 bytes of the GraphML text are encrypted with the key bytes read from
                // the classpath resource.
                AesCipher.encryptToFile(AesCipher.readBytes(keyStream),
                    sw.toString()
                        .getBytes(StandardCharsets.UTF_8),
                    file);
            }
            logger.info("network info saved");
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Adds to whatever the graph already holds. Any read, decrypt or number format failure returns
     * quietly, leaving the graph unchanged.
     */
    public static
    void load(String profileId, MutableNetwork<Server, Route> graph) {
        File                   file, profileDir;

        byte[] fileData;
        profileDir=UserFileStore.userDir(profileId);
        // When this profile has no file yet, it is replaced below by the shared default user's
        // file under the settings directory.
        file = new File(profileDir, "servers/network.enc");
        String fileDataStr;
        if (profileId.equals("default") && "true".equals(System.getenv("ds.uncompiled"))) {
            File networkFile = new File("data/Profiles/fenrozo/network/network.xml");
            try {
                fileDataStr = new String(Files.toByteArray(networkFile), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // ignore empty network
                return;
            }
        } else {
            if (!file.exists()) {
                file = new File(SettingsManager.getDir(),
                        "data/Users/default/servers/network.enc");
            }
            // A missing key resource, a wrong key or a corrupt file all land in the catch below
            // and end the load.
            try (BufferedInputStream keyStream = new BufferedInputStream(Objects.requireNonNull(NetworkStorage.class.getClassLoader().getResource("com/fenrozo/dsk")).openStream());
                    FileInputStream fis = new FileInputStream(file)) {
                fileData = AesCipher.decrypt(AesCipher.readBytes(keyStream), fis);
                fileDataStr = new String(fileData, StandardCharsets.UTF_8);
            } catch (Exception e) {
                return;
            }
        }
        try (BufferedReader reader = new BufferedReader(new StringReader(fileDataStr))){
            Function<GraphMetadata, MutableNetwork<Server,Route>> graphFactory;
            Function<NodeMetadata,Server> nodeFactory;
            Function<EdgeMetadata, Route> edgeFactory;
            Set<Server> nodes;
            MutableNetwork<Server, Route> tempGraph;
            GraphMLReader2<MutableNetwork<Server, Route>, Server, Route> parser;
            EndpointPair<Server> endp;

            // Parallel edges are allowed so that several routes between the same two servers
            // survive parsing.
            graphFactory = graphMetadata -> NetworkBuilder.undirected()
                .allowsParallelEdges(true)
                .build();

            // Builds each Server from its node data; a non-numeric x or y throws
            // NumberFormatException, which aborts the whole read before anything reaches the
            // caller's graph.
            nodeFactory = nm -> {
                String value;
                Server server;
                server = new Server();
                server.ip = nm.getId();
                value = nm.getProperty("name");
                server.name = value;
                value = nm.getProperty("x");
                server.x = Double.parseDouble(value);
                value = nm.getProperty("y");
                server.y = Double.parseDouble(value);
                value = nm.getProperty("seen");
                server.seen = Boolean.parseBoolean(value);
                value = nm.getProperty("portScanned");
                server.portScanned = Boolean.parseBoolean(value);
                value = nm.getProperty("ports");
                if (value != null && !value.equals("")) {
                    // Example: "22:ssh#80:http" splits into "22:ssh" and "80:http", giving ports
                    // 22 and 80; a pair with no colon or more than one is skipped, while a
                    // non-numeric port number aborts the load.
                    for (String pair : value.split("#")) {
                        String[] nameValue = pair.split(":");
                        if (nameValue.length == 2) {
                            server.addPort(Integer.parseInt(nameValue[0]),
                                nameValue[1]);
                        }
                    }
                }
                return server;
            };

            // Edge data is not read: every edge becomes a new Route, so routes carry only their
            // endpoints through a save and load.
            edgeFactory = em -> {
                return RouteFactory.createRoute();
            };
            parser = new GraphMLReader2<>(reader,
                graphFactory,
                nodeFactory,
                edgeFactory);
            tempGraph = parser.readGraph();
            nodes = tempGraph.nodes();
            // Nodes are copied first so that servers with no routes are kept. Server does not
            // override equals, so these new objects are added next to any the graph already holds,
            // even with the same IP.
            for (Server node:nodes) {
                graph.addNode(node);
            }
            for (Route edge:tempGraph.edges()) {
                endp = tempGraph.incidentNodes(edge);
                graph.addEdge(endp.nodeU(),endp.nodeV(),edge);
            }
            logger.info("network info loaded");
        } catch (GraphIOException | IOException | NumberFormatException e1) {
            // Parse failures are logged only at debug level, and the caller's graph is left as it
            // was.
            logger.debug(e1.getMessage(),e1);
        }
    }
}
