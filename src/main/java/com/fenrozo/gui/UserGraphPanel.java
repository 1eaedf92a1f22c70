/*
 * Lets NetworkGraphPanel work on a network named by a shared StringBuilder instead of the console
 * screen's. getModel creates a ServerNetwork from the builder's current text on first use.
 * clearGraph drops that network, so the next call reads the name again.
 */
package com.fenrozo.gui;

import app.network.ServerNetwork;

final class UserGraphPanel extends NetworkGraphPanel {
    private transient ServerNetwork model = null;
    private StringBuilder nameBuilder;

    UserGraphPanel(ScreenManager manager, StringBuilder nameBuilder) {
        super(manager);
        this.nameBuilder = nameBuilder;
    }

    @Override
    protected final ServerNetwork getModel() {
        if (model == null) {
            this.model = new ServerNetwork(nameBuilder.toString());
        }
        return model;
    }

    @Override
    public final void clearGraph() {
        super.clearGraph();
        this.repaint();
        this.model = null;
    }
}
