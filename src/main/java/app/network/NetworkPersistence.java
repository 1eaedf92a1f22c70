/*
 * Saves and loads a network of GraphNode and Route objects as GraphML text. Saving turns node
 * fields into GraphML data keys, then writes the text either as a plain file or through
 * SecureFiles as an encrypted file in the user's servers directory, using a key read from a
 * classpath resource. Loading reads from the matching plain or encrypted source, rebuilds nodes
 * and fresh Route edges through GraphMLReader2, and copies them into the caller's network. Both
 * methods pick the plain-file case by the same test: user "default" with ds.uncompiled set to
 * "true".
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

import app.crypto.SecureFiles;
import app.paths.AppDirs;
import app.profiles.UserDirs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkPersistence {
  private static final Logger log = LoggerFactory.getLogger(NetworkPersistence.class);

  // prevent instantiation
  private NetworkPersistence() {}

  /**
   * Writes GraphML. It is plain XML for the default user when the ds.uncompiled environment
   * variable is "true", and encrypted otherwise. A failure is logged as an error and returns
   * false.
   */
  public static boolean saveNetwork(String user, MutableNetwork<GraphNode, Route> network) {
    File userDir = UserDirs.getUserDir(user);
    File networkFile;
    // The plain path is relative to the working directory and does not use userDir.
    if (user.equals("default") && "true".equals(System.getenv("ds.uncompiled"))) {
      networkFile = new File("data/Profiles/fenrozo/network/network.xml");
    } else {
      networkFile = new File(userDir, "servers/network.enc");
    }
    try (StringWriter sw = new StringWriter();
         BufferedInputStream fis = new BufferedInputStream(Objects.requireNonNull(NetworkPersistence.class.getClassLoader().getResource("com/fenrozo/dsk")).openStream())) {
      GraphMLWriter<GraphNode, Route> gmlWriter = new GraphMLWriter<>();
      // Each GraphML id comes from getName, and loadNetwork stores that id back into the ip field.
      gmlWriter.setNodeIDs(GraphNode::getName);
      gmlWriter.addNodeData("name", null, "", GraphNode::getHostname);
      // A null node writes "false" here instead of throwing.
      gmlWriter.addNodeData("seen", null, "false", x -> String.valueOf(x != null && x.isSeen()));
      gmlWriter.addNodeData("portScanned", null, "false", x -> String.valueOf(x != null && x.portScanned));
      // Ports are written as the single string from getPorts; loadNetwork expects port:service
      // entries joined by "#".
      gmlWriter.addNodeData("ports", null, "", GraphNode::getPorts);
      gmlWriter.addNodeData("x", null, "0", x -> Double.toString(x.x)); // default value
      gmlWriter.addNodeData("y", null, "0", x -> Double.toString(x.y)); // default value
      // Serializing into the StringWriter first lets the same text be written either plain or
      // encrypted afterward.
      gmlWriter.save(network, sw);
      if (user.equals("default") && "true".equals(System.getenv("ds.uncompiled"))) {
        Files.write(sw.toString().getBytes(StandardCharsets.UTF_8), networkFile);
      } else {
        byte[] key = SecureFiles.readKey(fis);
        SecureFiles.write(key, sw.toString().getBytes(StandardCharsets.UTF_8), networkFile);
      }
      log.info("network info saved");
      return true;
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      return false;
    }
  }

  /**
   * Adds the stored nodes and routes to the given network without clearing it first. A failure to
   * read or decrypt the source returns with no changes.
   */
  public static void loadNetwork(String user, MutableNetwork<GraphNode, Route> network) {
    File userDir = UserDirs.getUserDir(user);
    File serverDir = new File(userDir, "servers/");
    File networkFile = new File(serverDir, "network.enc");
    String gml;
    if (user.equals("default") && "true".equals(System.getenv("ds.uncompiled"))) {
      try {
        gml = new String(Files.toByteArray(new File("data/Profiles/fenrozo/network/network.xml")), StandardCharsets.UTF_8);
      } catch (IOException e) {
        return;
      }
    } else {
      // A user with no encrypted file of their own falls back to the default user's file under the
      // app directory.
      if (!networkFile.exists()) {
        File appDir = AppDirs.getAppDir();
        networkFile = new File(appDir, "data/Users/default/servers/network.enc");
      }
      try (BufferedInputStream fis = new BufferedInputStream(Objects.requireNonNull(NetworkPersistence.class.getClassLoader().getResource("com/fenrozo/dsk")).openStream());
           FileInputStream networkIn = new FileInputStream(networkFile)) {
        byte[] key = SecureFiles.readKey(fis);
        byte[] decrypted = SecureFiles.read(key, networkIn);
        gml = new String(decrypted, StandardCharsets.UTF_8);
      } catch (Exception e) {
        // ignore
        return;
      }
    }

    // GraphMLReader2 calls the three factories below while parsing: one for the graph, one for
    // each node, one for each edge.
    try (Reader reader = new BufferedReader(new StringReader(gml))) {
      Function<GraphMetadata, MutableNetwork<GraphNode, Route>> ngraph =
          metadata -> NetworkBuilder.undirected().allowsParallelEdges(true).build();

      Function<NodeMetadata, GraphNode> nnode =
          metadata -> {
            GraphNodeFactory.prepare();
            GraphNode n = GraphNodeFactory.create();
            n.ip = metadata.getId();
            n.name = metadata.getProperty("name");
            // Coordinates and flags are parsed back from the strings the save path wrote with
            // Double.toString and String.valueOf.
            n.x = Double.parseDouble(metadata.getProperty("x"));
            n.y = Double.parseDouble(metadata.getProperty("y"));
            n.seen = Boolean.parseBoolean(metadata.getProperty("seen"));
            n.portScanned = Boolean.parseBoolean(metadata.getProperty("portScanned"));
            String ports = metadata.getProperty("ports");
            // Example: "22:ssh#80:http" adds port 22 with ssh and port 80 with http. A piece
            // without exactly one colon, such as "8080", is skipped, while a non-numeric port such
            // as "x:ssh" makes parseInt throw.
            if (ports != null && !ports.equals("")) {
              for (String each : ports.split("#")) {
                String[] tuple = each.split(":");
                if (tuple.length == 2) {
                  int port = Integer.parseInt(tuple[0]);
                  String service = tuple[1];
                  n.addPort(port, service);
                }

              }
            }
            return n;
          };

      // Routes carry no saved data, so each parsed edge becomes a new Route with the next number
      // from the Route counter.
      Function<EdgeMetadata, Route> nedge = metadata -> {
        RouteFactory.getInstance();
        return RouteFactory.createRoute();
      };

      GraphMLReader2<MutableNetwork<GraphNode, Route>, GraphNode, Route> gmlReader =
          new GraphMLReader2<>(reader, ngraph, nnode, nedge );
      MutableNetwork<GraphNode, Route> inputNetwork = gmlReader.readGraph();

      // Nodes are copied in their own loop so that nodes without edges also reach the caller's
      // network.
      for(GraphNode obj : inputNetwork.nodes()) {
        network.addNode(obj);
      }
      for(Route obj : inputNetwork.edges()) {
        // The raw EndpointPair yields Object, hence the casts. The same Route objects are reused
        // in the caller's network.
        EndpointPair endpoints = inputNetwork.incidentNodes(obj);
        network.addEdge((GraphNode)endpoints.nodeU(), (GraphNode)endpoints.nodeV(), obj);
      }
      log.info("network info loaded");
    } catch (GraphIOException | IOException e) {
      // ignore
      log.debug(e.getMessage(), e);
    }
  }
}
