package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Ctrl+E: switches between the console and the script editor.
 */
final class SwitchAction extends AbstractAction {
    private ConsolePane console;

    SwitchAction(ConsolePane console) {
        super();
        this.console = console;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        ScreenManager window = console.owner.window;
        if (window.serverScreen.isVisible()) {
            window.showMapScreen(window.serverScreen);
        } else {
            window.showServerScreen(window.mapScreen);
        }
    }
}
