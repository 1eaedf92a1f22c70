/*
 * Checks that with no user logged in, the start screen is the only visible child of the screen
 * manager, its contents are built and the console is hidden.
 */
package com.fenrozo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrozo.gui.GameFixture;
import com.fenrozo.gui.ScreenManager;

import java.awt.Component;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StartScreenTest {

    @Test
    void theStartScreenIsTheOneVisible() throws Exception {
        ScreenManager screens = GameFixture.screens();
        // tests share the screens: one that ran before may have left a user logged in
        if (screens.consoleScreen.imageRoot != null) GameFixture.exit();
        Component[] shown = Arrays.stream(screens.getComponents()).filter(Component::isVisible).toArray(Component[]::new);
        // Zero or several visible children pass null, so assertSame fails in both cases.
        assertSame(screens.startScreen, shown.length == 1 ? shown[0] : null);
        assertTrue(screens.startScreen.getComponentCount() > 10, "the start screen's art and buttons are built");
        assertFalse(screens.consoleScreen.isVisible());
    }
}
