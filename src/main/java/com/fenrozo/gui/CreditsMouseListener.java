package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.fenrozo.audio.MusicPlayer;
import com.fenrozo.gui.StartScreenPanel.Button;

/**
 * Mouse listener working on the credits button in order to create some 
 * immediate feedback as we move the mouse in and out of it's location
 * on the start screen canvas.
 *
 */
final class CreditsMouseListener extends MouseAdapter {
    private StartScreenPanel panel;
    
    
    /**
     * Constructor; initializes mouse adapter with panel
     * for later callback operations upon user action.
     * 
     * @param panel reference passed for callback upon user action.
     */
    CreditsMouseListener( StartScreenPanel panel)
    {
        super();
        this.panel = panel;
    }


    /**
     * hides credits label upon mouse exit. 
     * 
     * @param e the mouse event (not used)
     */
    @Override
    public final void mouseExited( MouseEvent e)
    {
        panel.creditsLabel.setVisible( false);
    }


    /**
     * plays some immediate audio feedback and shows credits label
     * upon mouse hover.
     * 
     * @param e the mouse event (not used)
     */
    @Override
    public final void mouseEntered( MouseEvent e)
    {
        // Click sound first, then a 100 ms sleep on the event thread before the label shows. Other
        // UI events wait for that time.
        MusicPlayer.getInstance().play("click3");
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            // Restores the interrupt flag so code further up can still see it.
            Thread.currentThread().interrupt();
        }
        panel.creditsLabel.setVisible( true);
    }


    /**
     * plays some audio feedback as user pushes credits label button.
     * 
     * @param e the mouse event
     */
    @Override
    public final void mousePressed( MouseEvent e)
    {
        // Credits react on press, not on click, and use a different sound from hover.
        MusicPlayer.getInstance().play("click2");
        panel.activate( Button.CREDITS);
    }
    
}  // CreditsMouseListener
