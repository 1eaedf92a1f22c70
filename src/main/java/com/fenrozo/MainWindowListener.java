package com.fenrozo;

import app.settings.SettingsManager;
import com.fenrozo.audio.PlaylistPlayer;
import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.ScreenManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener to deal with different application states e.g. <b>WINDOW_CLOSING</b>, <b>WINDOW_ICONIFIED</b> etc.
 */
final class MainWindowListener extends WindowAdapter {
    /**
     * Invoked when a window is in the process of being closed.
     * The close operation can be overridden at this point.
     *
     * @param e See the class description for <code>java.awt.event.WindowEvent</code> for a definition of window events.
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        // JFrame runs listeners before EXIT_ON_CLOSE exits, so the save finishes first.
        super.windowClosing(e);

        // check if a user is logged in
        ConsolePanel consolePanel = ScreenManager.getInstance().consoleScreen;
        // Saves only once the console screen exists and holds a user name.
        if (consolePanel != null && consolePanel.userName != null) {
            SettingsManager.saveUserSettings();
        }
    }

    /**
     * Invoked when a window is iconified. (Minimized)
     *
     * @param e See the class description for <code>java.awt.event.WindowEvent</code> for a definition of window events.
     */
    @Override
    public final void windowIconified(WindowEvent e) {
        super.windowIconified(e);
        // Minimizing pauses music; restoring calls startPlayback again.
        PlaylistPlayer.getInstance().pause();
    }

    /**
     * Invoked when a window is de-iconified. (Restored)
     *
     * @param e See the class description for <code>java.awt.event.WindowEvent</code> for a definition of window events.
     */
    @Override
    public final void windowDeiconified(WindowEvent e) {
        super.windowDeiconified(e);
        PlaylistPlayer.getInstance().startPlayback();
    }
}
