/*
 * Wraps Guava's inducedSubgraph as a Guava Function. The stored predicate picks which nodes of the
 * given network to keep, and the result holds those nodes plus every edge whose two endpoints both
 * pass.
 */
package app.network;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.graph.Graphs;
import com.google.common.graph.MutableNetwork;

public final class InducedSubgraphFunction<V, E> implements Function<MutableNetwork<V, E>, MutableNetwork<V,E>> {
  private Predicate<V> filter;

  public InducedSubgraphFunction(Predicate<V> filter) {
    this.filter = filter;
  }

  public final MutableNetwork<V, E> induce(MutableNetwork<V, E> network) {
    // Guava builds a new network here, so the input network is left unchanged.
    return Graphs.inducedSubgraph(network, network.nodes().stream().filter(filter).toList());
  }

  @Override
  public final MutableNetwork<V, E> apply(MutableNetwork<V, E> network) {
    return induce(network);
  }
}
