package com.fenrozo.gui;

import app.network.ServerNetwork;

/**
 * Internet network graph viewer panel used instead of the in-game panel
 * to render the internet graph upon stored user data only.
 * 
 */
@SuppressWarnings("serial")
final class GraphViewerPanel extends GraphPanel {
    private ServerNetwork data = null;
    private StringBuilder builder;

    
    /**
     * Constructor; the builder holds the name of the user whose data is shown.
     */
    GraphViewerPanel( StringBuilder builder) {
        // No controller; reset is overridden, so this null is never passed to restorePanel.
        super( null);
        this.builder = builder;
    }
    
    
    @Override
    protected final ServerNetwork getGraphData() {
        // Loaded lazily for the name now in the builder, then cached until reset.
        if( data == null) {
            data = new ServerNetwork( builder.toString());
        }
        return data;
    }
    
    
    @Override
    protected final void reset() {
        removeAll();
        repaint();
        // Dropping the cache makes the next getGraphData load the data of whatever user name the
        // builder holds.
        data = null;
    }

}  // GraphViewerPanel
