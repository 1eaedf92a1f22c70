package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener reacting onto any pressed button upon the start
 * screen canvas. Used to disable intro screensaver upon mouse click.
 *
 */
final class ScreenPressListener extends MouseAdapter {
    private StartScreenPanel panel; 
    
    
    /**
     * Used for setting the intro disabled when a button is pressed.
     *  
     * @param panel the panel reference to update upon user action
     */
    ScreenPressListener( StartScreenPanel panel)
    {
        super();
        this.panel = panel;
    }


    /**
     * Disables intro screensaver upon mouse button pressed on canvas.
     * 
     * @param e the mouse event (not used)
     */
    @Override
    public final void mousePressed( MouseEvent e)
    {
        // A press of any mouse button anywhere on the canvas ends the intro; nothing in the event
        // is read.
        panel.introActive = false;
    }
    
}  // ScreenPressListener
