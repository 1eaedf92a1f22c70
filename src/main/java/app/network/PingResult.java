package app.network;

/**
 * One hop of a route: the server reached and the length of the route leading to it.
 */
public final class PingResult {
  public final Server server;
  public final double latency;

  public PingResult(Server server, double latency) {
    this.server = server;
    this.latency = latency;
  }
}
