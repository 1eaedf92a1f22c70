package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.fenrozo.gui.StartScreenPanel.Button;

/**
 * Mouse listener reacting onto a hover action being made upon the welcome
 * messagebox.
 *
 */
final class WelcomeHoverAdapter extends MouseAdapter {
    private StartScreenPanel panel;

    
    /**
     * Constructor; initializes adapter instance with panel
     * for callback upon user action, i.e. mouse hover.
     * 
     * @param sp the callback panel
     */
    WelcomeHoverAdapter( StartScreenPanel sp)
    {
        super();
        panel = sp;
    }


    @Override
    public final void mouseEntered( MouseEvent e)
    {
        // Same effect as WelcomeHoverListener: entering the message highlights WELCOME.
        panel.select( Button.WELCOME);
    }
    
}  // WelcomeHoverAdapter
