package com.fenrozo.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener reacting upon enter key press in
 * password input field on start screen.
 * 
 */
final class PasswordEnterListener extends KeyAdapter {
    private StartScreenPanel panel;
    
    
    /**
     * Used for setting the intro disabled when sufficient user data
     * is entered and ENTER key pressed in the text field. 
     * 
     * @param panel the panel reference to update upon user action
     */
    PasswordEnterListener( StartScreenPanel panel)
    {
        super();
        this.panel = panel;
    }


    /**
     * Tries to log user in or passes focus back to username (empty) field
     * upon ENTER key pressed.
     * 
     * @param e the keyboard event
     */
    @Override
    public final void keyPressed( KeyEvent e)
    {
        // Enter with an empty password does nothing.
        if( e.getKeyCode() == KeyEvent.VK_ENTER && panel.passwordField.getPassword().length > 0)
        {
            // An empty username sends focus back to it instead of logging in; otherwise login runs
            // and the intro is switched off.
            if( panel.usernameField.getText().length() == 0)
            {
                panel.usernameField.requestFocusInWindow();
            } else
            {
                panel.login();
                panel.introActive = false;
            }
        }
        super.keyPressed( e);
    }
    
}  // PasswordEnterListener
