/*
 * Single shared factory for Route edges. Both the static createRoute and the instance create just
 * build a new Route, so each call takes the next Route number.
 */
package app.network;

import org.apache.commons.collections4.Factory;

public final class RouteFactory implements Factory<Route> {
  // singleton
  private static RouteFactory INSTANCE = new RouteFactory();

  private RouteFactory() {}

  public static RouteFactory getInstance() { return INSTANCE; }

  public static Route createRoute() { return new Route(); }

  public final Route create() { return new Route(); }
}
