package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action mapped to the ESC key that is used to close the host network
 * graph screen.
 *
 */
@SuppressWarnings("serial")
final class EscapeKeyAction extends AbstractAction {
    private GraphPanel panel;
    
    /**
     * Listener instance to be used for callback on key ESC pressed by user.
     * 
     * @param panel the panel to call notification back on.
     */
    EscapeKeyAction( GraphPanel panel)
    {
        super();
        this.panel = panel;
    }
    
    
    /**
     * performs notification on user action via panel reference.
     */
    @Override
    public final void actionPerformed( ActionEvent e)
    {
        // Delegates to reset, so the panel type decides what closing means.
        this.panel.reset();
    }
}
