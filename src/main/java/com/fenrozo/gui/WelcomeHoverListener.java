package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.fenrozo.gui.StartScreenPanel.Button;

/**
 * Mouse listener reacting onto any hover action being made upon the welcome
 * messagebox.
 *
 */
final class WelcomeHoverListener extends MouseAdapter {
    private StartScreenPanel panel;

    
    /**
     * Constructor; initializes listener instance with panel
     * for callback upon user action, i.e. mouse hover.
     * 
     * @param panel the callback panel
     */
    WelcomeHoverListener( StartScreenPanel panel)
    {
        super();
        this.panel = panel;
    }


    /**
     * Swithes highlight mode for the welcome message dialog as
     * soon as the mouse pointer hovers over the message. 
     * 
     * @param e the mouse event (not used)
     */
    @Override
    public final void mouseEntered( MouseEvent e)
    {
        // Highlights on entry only. Nothing here handles the pointer leaving, so the highlight
        // stays until something else changes it.
        panel.highlight( Button.WELCOME);
    }
    
}  // WelcomeHoverListener
