/*
 * Holds one instance of each application screen and switches between them. Each show method hides
 * the screen passed in, makes the target visible and asks for keyboard focus on it. The screen
 * fields are public and start null, so they must be assigned before any show method runs.
 * leaveEditor writes the editor's file before switching to the console, and returnTo goes back to
 * the editor from any screen.
 */
package com.fenrozo.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

import app.settings.SettingsManager;

public final class ScreenManager extends JPanel {

    private static final ScreenManager instance = new ScreenManager();
    public StartScreenPanel startScreen;
    public CreditsPanel creditsScreen;
    public ConsolePanel consoleScreen;
    public ServerPanel editorScreen;
    public NetworkGraphViewer networkScreen;

    public static ScreenManager getInstance() {
        return instance;
    }

    private ScreenManager() { }

    /**
     * Registers every .ttf file in data/Font, matched case-insensitively, with the local graphics
     * environment so the fonts can be looked up by name. requireNonNull throws when the folder is
     * missing or cannot be listed.
     */
    public static void loadFonts() {
        File fontFileDir = new File(SettingsManager.getDir(), "data/Font/");
        for (File fontFile : Objects.requireNonNull(fontFileDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".ttf")))) {
            try {
                Font font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
            } catch (Exception e) {
                // fonts that cannot be loaded are skipped
            }
        }
    }

    public final void showStartScreen(JComponent panel) {
        panel.setVisible(false);
        // The welcome button is selected each time the start screen is shown.
        startScreen.select(StartScreenPanel.Button.WELCOME);
        startScreen.setVisible(true);
        startScreen.requestFocusInWindow();
    }

    public final void showConsoleScreen(JComponent panel) {
        panel.setVisible(false);
        consoleScreen.setVisible(true);
        consoleScreen.requestFocusInWindow();
    }

    public final void showEditorScreen(JComponent panel) {
        panel.setVisible(false);
        editorScreen.setVisible(true);
        editorScreen.requestFocusInWindow();
    }

    /**
     * Hands the screen from the editor to the console, where the editor's test runs, writing the
     * editor's file first.
     */
    public final void leaveEditor(ServerPanel editor) {
        editor.saveFile();
        showConsoleScreen(editor);
    }

    /**
     * Comes back to the editor from the given screen.
     */
    public final void returnTo(JComponent panel) {
        showEditorScreen(panel);
    }
}
