package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.fenrozo.gui.StartScreenPanel.Button;

/**
 * Mouse listener activating and hilighting the Online button on the 
 * start screen panel.
 *
 */
final class OnlineButtonListener extends MouseAdapter {
    private StartScreenPanel sp; 
    
    
    /**
     * Constructor; initializes mouse adapter with panel
     * for later callback operations upon user action.
     * 
     * @param sp reference passed for callback upon user action.
     */
    OnlineButtonListener( StartScreenPanel sp)
    {
        super();
        this.sp = sp;
    }

    
    // Here we catch the mouse pointer movement onto an item of the start menu ...
    /**
     * Highlights online game menu item upon mouse hover event.
     * 
     * @param e the mouse event
     */
    @Override
    public final void mouseEntered( MouseEvent e)
    {
        // Hover only highlights; activation needs a click.
        sp.highlight( Button.ONLINE);
    }


     // Here we have some behavior if the user clicks on an item of the start menu.
    /**
     * Activates online game menu item upon mouse clicked event.
     * 
     * @param e the mouse event
     */
    @Override
    public final void mouseClicked( MouseEvent e)
    {
        // mouseClicked fires only when press and release happen without moving in between, unlike
        // Credits, which reacts on press.
        sp.activate( Button.ONLINE);
    }

    
}  // OnlineButtonListener
