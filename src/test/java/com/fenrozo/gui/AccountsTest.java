/*
 * Drives account handling end to end through GameFixture. GameFixture copies data/ once and builds
 * the screens once, so every test shares one ScreenManager and one data folder, and each test uses
 * its own user names. Each test presses New or Load on the start screen, reads errors back from
 * the red status label, and checks the user's folder and the console's state.
 */
package com.fenrozo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.commands.ColorCommand;
import app.commands.CommandRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Accounts made and loaded through the start screen, the console's typing, settings. */
class AccountsTest {

    /**
     * A user's folder is under data/Users in the fixture's copied data folder and is named after
     * the user.
     */
    private static File userDir(String user) throws Exception {
        return new File(GameFixture.dataDir(), "data/Users/" + user);
    }

    /** The start screen's status line when it shows an error (red), else null. */
    private static String error(Container c) {
        // The search is depth first in component order and returns the first match, so a red label
        // inside an earlier child wins over a later sibling. A JLabel is itself a Container, so
        // the search also descends into labels.
        for (Component child : c.getComponents()) {
            // A red label with empty text is passed over, so a cleared error reads as null.
            if (child instanceof JLabel l && Color.RED.equals(l.getForeground()) && !l.getText().isEmpty()) return l.getText();
            String s = child instanceof Container k ? error(k) : null;
            if (s != null) return s;
        }
        return null;
    }

    @Test
    void newMakesTheAccountFromTheTemplateAndRunsTheIntroButRefusesAnExistingName() throws Exception {
        ScreenManager screens = GameFixture.screens();
        GameFixture.login("Cnew", "pw");
        assertTrue(screens.consoleScreen.isVisible());
        // A new account gets its key file, and the startup script and image come with it; the Load
        // test below relies on that image.
        assertTrue(new File(userDir("Cnew"), "Cnew.key").isFile());
        assertTrue(new File(userDir("Cnew"), "root/system/startup.script").isFile());
        assertTrue(new File(userDir("Cnew"), "root/home/images/ds6.png").isFile());
        assertTrue(GameFixture.loginOutput().contains("WELCOME TO FENROZO."), GameFixture.loginOutput());
        assertTrue(GameFixture.loginOutput().contains("Hello Cnew"), "the intro ends in a restart that greets");
        GameFixture.exit();
        // Pressing New again with the same name and another password must fail with the start
        // screen's error and leave the console hidden.
        GameFixture.submit(StartScreenPanel.Button.NEW, "Cnew", "other");
        assertEquals("user 'Cnew' already exists", error(screens.startScreen));
        assertFalse(screens.consoleScreen.isVisible());
    }

    @Test
    void loadWantsTheRightPasswordAndKeepsWhatTheUserDeleted() throws Exception {
        ScreenManager screens = GameFixture.screens();
        GameFixture.login("Cload", "pw");
        GameFixture.exit();
        GameFixture.submit(StartScreenPanel.Button.LOAD, "Cload", "wrong");
        assertEquals("wrong password", error(screens.startScreen));
        GameFixture.submit(StartScreenPanel.Button.LOAD, "Cnobody", "pw");
        assertEquals("user 'Cnobody' don't exists", error(screens.startScreen));
        assertFalse(screens.consoleScreen.isVisible());
        File image = new File(userDir("Cload"), "root/home/images/ds6.png");
        // The image is deleted first, so the last assertion can tell whether Load copies the
        // template again.
        assertTrue(image.delete());
        GameFixture.login("Cload", "pw");
        assertTrue(screens.consoleScreen.isVisible());
        assertTrue(GameFixture.loginOutput().contains("Hello Cload"), "the startup script runs");
        assertFalse(image.exists(), "the template is not copied again at Load");
    }

    @Test
    void settingsLastFromExitToLoadAndANewAccountStartsWithoutThem() throws Exception {
        ConsolePanel console = GameFixture.login("Csettings", "pw");
        GameFixture.run("f1 mytext\nbgcolor blue\nlcase ABC");
        GameFixture.exit();
        GameFixture.login("Cfresh", "pw");
        // Cfresh is a new account, so it must see an empty F1 key, a black background and no lcase
        // variable, even though Csettings set all three just before.
        assertEquals("", console.getFKey(1));
        assertEquals(Color.BLACK, console.getBackground());
        assertNull(CommandRegistry.getVariable("lcase"));
        GameFixture.login("Csettings", "pw");
        assertEquals("mytext", console.getFKey(1).trim());
        assertEquals(ColorCommand.parseColor("blue"), console.getBackground());
        assertEquals("abc", CommandRegistry.getVariable("lcase").getValue().trim());
        // each login replaces the key bar and the console pane of the one before
        assertEquals(1, Arrays.stream(console.getComponents()).filter(FKeyBar.class::isInstance).count());
        assertEquals(1, Arrays.stream(console.getComponents()).filter(JScrollPane.class::isInstance).count());
    }

    @Test
    void aTypedLineReachesTheRegistry() throws Exception {
        ConsolePane pane = GameFixture.login("Ctyping", "pw").console;
        // Removing ucase first keeps a value from an earlier run from satisfying the wait below.
        CommandRegistry.removeVariable("ucase");
        for (char c : "ucase typed\n".toCharArray()) {
            for (KeyListener l : pane.getKeyListeners()) {
                // Enter is sent as a key press with VK_ENTER, and every other character as a
                // key-typed event, to every listener on the pane.
                if (c == '\n') l.keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, c));
                else l.keyTyped(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
        }
        // Polls every 50 ms, at most 100 times (about five seconds), until ucase appears.
        for (int i = 0; i < 100 && CommandRegistry.getVariable("ucase") == null; i++) Thread.sleep(50);
        assertEquals("TYPED", CommandRegistry.getVariable("ucase").getValue().trim());
        // Ctrl+Up scrolls the view and keeps what is typed; Up alone recalls the line before
        for (int i = 0; i < 100 && !pane.cursorVisible; i++) Thread.sleep(50);
        for (KeyListener l : pane.getKeyListeners()) {
            l.keyTyped(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
            l.keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        }
        // The last character of inputContent is left out, so only the typed text is compared.
        assertEquals("x", pane.inputContent.getString(0, pane.inputContent.length() - 1));
        for (KeyListener l : pane.getKeyListeners()) l.keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals("ucase typed", pane.inputContent.getString(0, pane.inputContent.length() - 1));
    }

    @Test
    void theConsoleIsBuiltThoughASkinImageIsMissing() throws Exception {
        ScreenManager screens = GameFixture.screens();
        File image = new File(GameFixture.dataDir(), "data/Images/topbb.jpg");
        File moved = new File(image.getPath() + ".gone");
        // The skin image is renamed, not deleted, and the finally block renames it back even if
        // the constructor throws, so later tests still find it.
        assertTrue(image.renameTo(moved));
        ConsolePanel[] panel = new ConsolePanel[1];
        try {
            // The panel is built on the event thread with invokeAndWait, so it is complete when
            // the call returns.
            SwingUtilities.invokeAndWait(() -> panel[0] = new ConsolePanel(screens));
        } finally {
            assertTrue(moved.renameTo(image));
        }
        assertTrue(Arrays.stream(panel[0].getComponents()).anyMatch(c -> c instanceof JLabel l && "Dark Signs J console".equals(l.getText())),
                "the title bar is built, so setTitle has a label to set");
    }
}
