package com.fenrozo.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener reacting upon enter key press in
 * username input field on start screen.
 * 
 */
final class UsernameEnterListener extends KeyAdapter {
    private StartScreenPanel panel;  
    
    
    /**
     * Used for setting the intro disabled when sufficient user data
     * is entered and ENTER key pressed in the text field. 
     * 
     * @param panel the panel reference to update upon user action
     */
    UsernameEnterListener( StartScreenPanel panel) {
        super();
        this.panel = panel;
    }


    /**
     * Tries to log user in or passes focus to (empty)password field upon
     * ENTER key pressed.
     */
    @Override
    public final void keyPressed( KeyEvent e) {
        // Keys other than Enter are only passed to the superclass.
        if( e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter with an empty username does nothing. With an empty password it moves focus to
            // the password field instead of logging in.
            if( panel.usernameField.getText().length() > 0) {
                if( panel.passwordField.getPassword().length == 0) {
                    panel.passwordField.requestFocusInWindow();
                } else {  
                    panel.login();
                    // The intro is switched off only after login has been called.
                    panel.introActive = false;
                }
            }
        }
        super.keyPressed( e);
    }

    
}  // UsernameEnterListener
