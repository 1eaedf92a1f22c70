package com.fenrozo.gui;

import app.settings.SettingsManager;

import com.fenrozo.Application;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Test fixture: a copy of data/ in a temporary folder, the five screens built into ScreenManager
 * as Application.main builds them (headless, without the JFrame), accounts made and loaded through
 * the start screen, and typed lines run as the console runs them, with the console's output read
 * from its fallback writer.
 */
public final class GameFixture {

    private static ByteArrayOutputStream output;

    private static String loginOutput = "";

    private GameFixture() {
    }

    /** The data folder the game reads in tests: a fresh copy of the project's data/. */
    public static synchronized File dataDir() throws Exception {
        if (!SettingsManager.getDir().getName().startsWith("dsdata")) {
            File dir = Files.createTempDirectory("dsdata").toFile();
            FileUtils.copyDirectory(new File("data"), new File(dir, "data"));
            SettingsManager.setDir(dir);
        }
        return SettingsManager.getDir();
    }

    /** Builds the screens once, the way Application.main does. */
    public static synchronized ScreenManager screens() throws Exception {
        dataDir();
        ScreenManager screenManager = ScreenManager.getInstance();
        if (screenManager.consoleScreen == null) SwingUtilities.invokeAndWait(Application::buildScreens);
        return screenManager;
    }

    /** Types the name and password on the start screen and presses New or Load. */
    public static void submit(StartScreenPanel.Button button, String user, String password) throws Exception {
        StartScreenPanel start = screens().startScreen;
        SwingUtilities.invokeAndWait(() -> {
            start.select(button);
            start.userField.setText(user);
            start.passwordField.setText(password);
        });
        start.submit();
    }

    /**
     * Logs the user in with Load, first making the account with New when it doesn't exist, and
     * sends the console's output to a buffer that {@link #output()} reads. A new account's intro
     * is run to its end as a player does it (a key at its pause); Load's startup script too.
     */
    public static ConsolePanel login(String user, String password) throws Exception {
        ScreenManager screens = screens();
        if (screens.consoleScreen.imageRoot != null) screens.consoleScreen.release();
        boolean exists = new File(dataDir(), "data/Users/" + user + "/" + user + ".key").exists();
        ConsolePanel console = screens.consoleScreen;
        output = new ByteArrayOutputStream();
        console.fallbackWriter = new OutputStreamWriter(output, StandardCharsets.UTF_8);
        console.useFallback = true;
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        submit(exists ? StartScreenPanel.Button.LOAD : StartScreenPanel.Button.NEW, user, password);
        // the start screen runs the intro (New) or the startup script (Load) on a thread of its own
        List<Thread> scripts = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Thread-")).toList();
        StringBuilder printed = new StringBuilder();
        for (int i = 0; !exists && i < 300 && !printed.toString().contains("[ press any key ]"); i++) {
            Thread.sleep(100);
            printed.append(output());
        }
        if (!exists) for (KeyListener l : console.console.getKeyListeners()) {
            l.keyPressed(new KeyEvent(console.console, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
        }
        for (Thread t : scripts) t.join(30000);
        SwingUtilities.invokeAndWait(() -> { });
        loginOutput = printed.append(output()).toString();
        return console;
    }

    /** Leaves the console through its title bar's exit icon, back to the start screen. */
    public static void exit() {
        new ExitMouseListener(ScreenManager.getInstance().consoleScreen).mousePressed(null);
    }

    /** What the last login printed: the intro of a new account, the startup script at Load. */
    public static String loginOutput() {
        return loginOutput;
    }

    /**
     * Runs one typed line (or a script) as the console does when Enter is pressed, and waits for
     * the screen changes it queued.
     */
    public static String run(String line) throws Exception {
        ScreenManager.getInstance().consoleScreen.console.handler.runScript(line);
        SwingUtilities.invokeAndWait(() -> { });
        return output();
    }

    /** What the console printed since the last call. */
    public static String output() throws Exception {
        ScreenManager.getInstance().consoleScreen.fallbackWriter.flush();
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }
}
