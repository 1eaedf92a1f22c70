/*
 * Tests the editor screen that the edit command opens. Every key is sent through press, which runs
 * the action a component's input map binds to it, on the event thread. Each test ends with ctrl E,
 * so the console, not the editor, is showing for the next test.
 */
package com.fenrozo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The script editor opened by the edit command. */
class EditorTest {

    @BeforeEach
    void login() throws Exception {
        GameFixture.login("Ceditor", "pw");
    }

    /** Presses a key on a screen's focused component: the action its input map binds. */
    private static void press(JComponent c, String key) throws Exception {
        // With no argument, getInputMap() returns the map used while the component has focus. A
        // key with no binding there gives a null action, and the call fails.
        SwingUtilities.invokeAndWait(() -> c.getActionMap().get(c.getInputMap().get(KeyStroke.getKeyStroke(key)))
                .actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, key)));
    }

    /** Runs the edit command, which opens the editor. */
    private static ServerPanel edit(String args) throws Exception {
        GameFixture.run("edit " + args);
        return ScreenManager.getInstance().editorScreen;
    }

    @Test
    void editOpensTheFileAndCtrlEWritesItOnTheWayBackAndForth() throws Exception {
        ScreenManager screens = GameFixture.screens();
        // With no argument, edit prints its usage line instead of opening the editor.
        assertTrue(GameFixture.run("edit").contains("Usage: edit [filename]"));
        ServerPanel editor = edit("notes.txt");
        assertTrue(editor.isVisible());
        assertTrue(((JLabel) editor.getComponent(0)).getText().contains("[File - notes.txt]"));
        assertEquals("", editor.textArea.getText());
        editor.textArea.setText("my notes");
        press(editor.textArea, "ctrl E");
        assertTrue(screens.consoleScreen.isVisible());
        assertEquals("my notes", Files.readString(new File(screens.consoleScreen.imageRoot.root, "notes.txt").toPath()));
        // ctrl E on the console pane reopens the editor, which still holds the saved text.
        press(screens.consoleScreen.console, "ctrl E");
        assertTrue(editor.isVisible());
        assertEquals("my notes", editor.textArea.getText());
        press(editor.textArea, "ctrl E");
    }

    @Test
    void formatRendersTheScriptAndLeavesATextThatDoesNotParse() throws Exception {
        ServerPanel editor = edit("format.script");
        editor.textArea.setText("  if 1==1\n say yes\n   endif");
        press(editor.textArea, "ctrl F");
        // Expected output: IF and ENDIF in upper case, the body indented by one tab, other leading
        // spaces removed, and a final newline.
        assertEquals("IF 1==1\n\tsay yes\nENDIF\n", editor.textArea.getText());
        editor.textArea.setText("if ( x");
        ConsolePanel console = ScreenManager.getInstance().consoleScreen;
        // the error goes to the console's own pane, from the event thread
        console.useFallback = false;
        try {
            press(editor.textArea, "ctrl F");
            // The queue is drained twice, so a task queued by the first task has also run before
            // the checks.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            console.useFallback = true;
        }
        assertEquals("if ( x", editor.textArea.getText());
        assertTrue(console.console.getText().contains("line 1"), "the parse error is shown on the console");
        press(editor.textArea, "ctrl E");
    }

    @Test
    void aTestStartedAgainLeavesTheScreenToTheNewRun() throws Exception {
        ScreenManager screens = GameFixture.screens();
        ServerPanel editor = edit("slow.script");
        editor.textArea.setText("wait 60000");
        press(editor.textArea, "ctrl T");
        // The first run's thread is kept so the test can wait for it after the second ctrl T
        // starts a new run.
        Thread old = editor.testThread;
        press(screens.consoleScreen.console, "ctrl E");
        press(editor.textArea, "ctrl T");
        // Waits up to 10 s for the old run to end, then drains the event queue so any screen
        // change it queued has already happened.
        old.join(10000);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(screens.consoleScreen.isVisible(), "the stopped run does not take the console from the new one");
        Thread current = editor.testThread;
        press(editor.textArea, "ctrl Q");
        current.join(10000);
        assertTrue(editor.isVisible(), "the new run still returns to the editor");
        press(editor.textArea, "ctrl E");
    }
}
