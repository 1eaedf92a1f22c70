/*
 * GraphFrame variant that builds its ServerNetwork lazily from shared text and discards it on
 * clear. The next getGraph call therefore builds a network from whatever the text holds at that
 * time.
 */
package com.fenrozo.gui;

import app.network.ServerNetwork;

final class ClearableGraphFrame extends GraphFrame {

    /**
     * Transient, so it is left out if the panel is serialized.
     */
    private transient ServerNetwork graph = null;

    private StringBuilder labelText;

    /**
     * The builder is shared with its creator; its content is read when getGraph runs, not when
     * this panel is constructed.
     */
    ClearableGraphFrame(StringBuilder text) {
        super();
        this.labelText = text;
    }

    @Override
    protected final ServerNetwork getGraph() {
        if (graph == null) {
            // Example: when a menu action writes a profile name into the builder and then builds
            // the view, this creates a network for that name.
            graph = new ServerNetwork(labelText.toString());
        }
        return graph;
    }

    @Override
    public final void clearGraph() {
        super.clearGraph();
        repaint();
        // drop the graph so it is loaded again on next access
        graph = null;
    }

}
