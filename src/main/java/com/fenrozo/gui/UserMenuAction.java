package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Action connected to known (i.e. locally stored user data) users in order
 * to trigger the displayal of the network graph panel.
 *
 */
@SuppressWarnings("serial")
final class UserMenuAction extends AbstractAction {
    private StringBuilder builder; 
    private NetworkGraphPanel viewerPanel;
    private JFrame frame;

    
    /**
     * Constructs an action instance.
     * 
     * @param user the user string to be set and associated action command
     */
    UserMenuAction( String user, StringBuilder builder, NetworkGraphPanel viewerPanel, JFrame frame) {
        super( user);
        this.builder = builder;
        this.viewerPanel = viewerPanel;
        this.frame = frame;
    }


    /**
     * Updates viewer and force display of user selected host network graph.
     */
    @Override
    public final void actionPerformed( ActionEvent e) {
        // The buffer is overwritten in place because the panel holds the same instance. The action
        // command is the menu item's text, the user name.
        builder.replace( 0, builder.length(), e.getActionCommand());
        // Clearing must come before buildGraph so the old viewer and the cached data are gone.
        viewerPanel.clearGraph();
        // The panel takes the content pane's size; pack then lays out the frame around it.
        viewerPanel.setPreferredSize( frame.getContentPane().getSize());
        viewerPanel.buildGraph();
        frame.pack();
    }

}  // UserMenuAction
