/*
 * An edge object whose identity is a number taken from a static counter when it is built; toString
 * shows it as "Route_" plus that number.
 */
package app.network;

public final class Route {
  private static int nextId = 0;
  private boolean visited = false;
  private int routeId;

  public Route() {
    this.routeId = nextId++;
  }

  @Override
  public final String toString() {
    return "Route_" + this.routeId;
  }
}
