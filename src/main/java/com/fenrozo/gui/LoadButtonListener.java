package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.fenrozo.gui.StartScreenPanel.Button;

/**
 * Mouse listener activating and hilighting the Load button on the
 * start screen panel.
 * 
 */
final class LoadButtonListener extends MouseAdapter {
    private StartScreenPanel panel; 
    
    
    /**
     * Constructor; initializes mouse adapter with panel
     * for later callback operations upon user action.
     * 
     * @param panel reference passed for callback upon user action.
     */
    LoadButtonListener( StartScreenPanel panel)
    {
        super();
        this.panel = panel;
    }

    
    // Here we catch the mouse pointer movement onto an item of the start menu ...
    /**
     * Highlights load game menu item upon mouse hover event.
     * 
     * @param e the mouse event
     */
    @Override
    public final void mouseEntered( MouseEvent e)
    {
        // Hover only highlights; activation needs a click.
        panel.highlight( Button.LOAD);
    }


     // Here we have some behavior if the user clicks on an item of the start menu.
    /**
     * Activates load game menu item upon mouse clicked event.
     * 
     * @param e the mouse event
     */
    @Override
    public final void mouseClicked( MouseEvent e)
    {
        // mouseClicked fires only when press and release happen without moving in between, unlike
        // Credits, which reacts on press.
        panel.activate( Button.LOAD);
    }

    
}  // LoadButtonListener
