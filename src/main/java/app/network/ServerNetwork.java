/*
 * Holds the server map as an undirected network with parallel edges. It loads the map by name
 * through NetworkStorage and inserts a randomly addressed local node linked to a proxy server.
 * Route length is the straight-line distance between node coordinates, and the Dijkstra path
 * finder uses it to trace hops from the local node. reload and saveAndRemoveLocal keep the local
 * node out of storage: it is removed before saving and created again after each load.
 */
package app.network;

import com.google.common.graph.EndpointPair;
import com.google.common.graph.MutableNetwork;
import com.google.common.graph.NetworkBuilder;

import edu.uci.ics.jung.algorithms.shortestpath.DijkstraShortestPath;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class ServerNetwork {
  private final Random random = new Random();

  public String name;
  public final MutableNetwork<Server, Route> network;
  public Server localNode;
  public Server activeServer;
  public Server previousServer;
  public Server connectedServer;

  private final DijkstraShortestPath<Server, Route> pathFinder;

  public ServerNetwork() {
    network = NetworkBuilder.undirected().allowsParallelEdges(true).build();
    // The weight function is bound to this network, which distance reads for each route's
    // endpoints.
    pathFinder = new DijkstraShortestPath<>(network, this::distance);
  }

  /**
   * Loads the named network before creating the local node, so the random address and host name
   * are checked against the loaded servers.
   */
  public ServerNetwork(String name) {
    this.name = name;
    network = NetworkBuilder.undirected().allowsParallelEdges(true).build();
    pathFinder = new DijkstraShortestPath<>(network, this::distance);

    NetworkStorage.load(name, network);
    initLocalNode();
  }

  /**
   * The server a connection made active overrides the local node.
   */
  public final Server getCurrentNode() {
    if (activeServer == null) {
      return localNode;
    } else {
      return activeServer;
    }
  }

  /**
   * Example: endpoints at (0,0) and (3,4) give sqrt(9+16) = 5.0.
   */
  protected final double distance(Route e) {
    EndpointPair<Server> endpoints = network.incidentNodes(e);
    double x = endpoints.nodeU().x - endpoints.nodeV().x;
    double y = endpoints.nodeU().y - endpoints.nodeV().y;

    return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
  }

  private void initLocalNode() {
    // Removes the previous local node first so that a re-init does not leave two local nodes.
    if (localNode != null && network.nodes().contains(localNode)) {
      network.removeNode(localNode);
    }
    // choose a random IP and name for local host
    String ip, hostname;
    do {
      // The last two octets are 1..255 each. The address is compared against node IPs.
      ip = "207.46." + (random.nextInt(255) + 1) + "." + (random.nextInt(255) + 1);
    } while(findServerByIp(ip) != null);
    do {
      // nextInt(256) gives 0..255, so there are 256 possible host names; a draw is retried on a
      // case-insensitive clash with an existing name.
      hostname = "n" + random.nextInt( 256 ) + ".users.securedigital.com";
    } while (findServerByHostname(hostname) != null);

    localNode = new Server();
    localNode.ip = ip;
    localNode.name = hostname;
    localNode.x = 580.0;
    localNode.y = 1000.0;
    localNode.seen = true;
    localNode.portScanned = true;

    connectProxy();
  }

  public final void connectProxy() {
    // Adding a node that is already present changes nothing, but each call adds one more parallel
    // route to the proxy.
    network.addNode(localNode);

    // Without a loaded proxy node (an empty or unreadable network) the local node stays unlinked.
    Server proxy = findServerByHostname("proxy.securedigital.com");
    if (proxy != null) network.addEdge(localNode, proxy, RouteFactory.createRoute());
  }

  public final Server findServerByHostname(String hostname) {
    // Compares case-insensitively and skips nodes that have no name.
    for (Server node : network.nodes()) {
      String h = node.getName();
      if (h != null && h.equalsIgnoreCase(hostname))
        return node;
    }
    return null;
  }

  public final Server findServerByIp(String ip) {
    // Requires every node to have a non-null IP.
    for (Server node : network.nodes())
      if (node.getIp().equalsIgnoreCase(ip))
        return node;
    return null;
  }

  /**
   * Checks each node's IP, then its name, both ignoring case. The first match in node iteration
   * order wins.
   */
  public final Server findServer(String name) {
    for (Server n : network.nodes())
      if (n.getIp().equalsIgnoreCase(name) || name.equalsIgnoreCase(n.getName()))
        return n;
    return null;
  }

  /**
   * Returns the hops from the local node to the server found by IP or name, each paired with the
   * straight-line length of the route taken. An unknown name gives an empty list.
   */
  public final List<PingResult> getRoute(String name) {
    Server target = findServer(name);
    if (target == null) return new LinkedList<>();

    Server current = localNode;
    List<Route> path = pathFinder.getPath(localNode, target);
    List<PingResult> hops = new LinkedList<>();

    // When the target is the local node itself, the path is empty, so this single hop of 0.0 is
    // the whole result.
    if (target.equals(current)) {
      hops.add(new PingResult(current, 0.0));
    }
    for (Route route : path) {
      // adjacentNode steps across each route from the side already reached, because undirected
      // endpoints have no fixed order.
      current = network.incidentNodes(route).adjacentNode(current);
      hops.add(new PingResult(current, distance(route)));
    }
    return hops;
  }

  public final void reload() {
    // Edges and nodes are copied into sets before removal, because removing through the live Guava
    // views while iterating them would throw.
    HashSet<Route> edges = new HashSet<>(network.edges());
    edges.stream().forEach(network::removeEdge);

    HashSet<Server> nodes = new HashSet<>(network.nodes());
    nodes.stream().forEach(network::removeNode);

    // Needs name to be set; the no-argument constructor leaves it null.
    NetworkStorage.load(name, network);

    initLocalNode();
  }

  public final void saveAndRemoveLocal() {
    // Removing the local node also drops its proxy routes, so the stored network never contains
    // it. The node is not added back here.
    network.removeNode(localNode);
    NetworkStorage.save(name, network);
  }
}
