package com.fenrozo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.CreditsPanel;
import com.fenrozo.gui.NetworkGraphViewer;
import com.fenrozo.gui.ScreenManager;
import com.fenrozo.gui.ServerPanel;
import com.fenrozo.gui.StartScreenPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class StartScreenTest {

    /** Builds the five screens into ScreenManager as Application.main does, without its JFrame. */
    static ScreenManager buildScreens() throws Exception {
        ScreenManager screenManager = ScreenManager.getInstance();
        if (screenManager.mapScreen == null) SwingUtilities.invokeAndWait(() -> {
            ScreenManager.loadFonts();
            screenManager.startScreen = new StartScreenPanel(screenManager);
            screenManager.loginScreen = new CreditsPanel(screenManager);
            screenManager.loginScreen.setVisible(false);
            screenManager.serverScreen = new ServerPanel(screenManager);
            screenManager.serverScreen.setVisible(false);
            screenManager.settingsScreen = new NetworkGraphViewer(screenManager);
            screenManager.settingsScreen.setVisible(false);
            screenManager.mapScreen = new ConsolePanel(screenManager);
            screenManager.mapScreen.setVisible(false);
            screenManager.setLayout(new FormLayout("f:0dlu:g", "f:0dlu:g"));
            CellConstraints cc = new CellConstraints("1,1");
            screenManager.add(screenManager.startScreen, cc);
            screenManager.add(screenManager.loginScreen, cc);
            screenManager.add(screenManager.serverScreen, cc);
            screenManager.add(screenManager.settingsScreen, cc);
            screenManager.add(screenManager.mapScreen, cc);
        });
        return screenManager;
    }

    @Test
    void theStartScreenIsTheOneVisible() throws Exception {
        ScreenManager screens = buildScreens();
        Component[] shown = java.util.Arrays.stream(screens.getComponents()).filter(Component::isVisible).toArray(Component[]::new);
        assertSame(screens.startScreen, shown.length == 1 ? shown[0] : null);
        assertTrue(screens.startScreen.getComponentCount() > 10, "the start screen's art and buttons are built");
        assertFalse(screens.mapScreen.isVisible());
    }
}
