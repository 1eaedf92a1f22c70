package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class HideAndShowAction extends AbstractAction {

    private ScreenManager screen;

    /**
     * Hides the given screen and shows the TrackPanel.
     * 
     * @param screenPanel the screen to hide
     */
    HideAndShowAction(ScreenManager screenPanel) {
        super();
        this.screen = screenPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        // Hides the given screen and shows the track panel through the main panel of that screen.
        screen.mainPanel.showTrackPanel(screen);
    }

}
