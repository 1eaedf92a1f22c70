/*
 * Single shared panel that holds public references to the application's screens and switches which
 * one is visible. Each show method hides the source panel, shows the target and gives it keyboard
 * focus. The screen fields are not set here; they must be assigned before the show methods are
 * used. loadFonts registers the TrueType fonts from data/Font with the local graphics environment.
 */
package com.fenrozo.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

import app.AppDirs;

public final class MainPanel extends JPanel {

    /**
     * Created eagerly; the private constructor means this is the only instance.
     */
    private static final MainPanel instance = new MainPanel();

    public StartScreenPanel startScreen;
    public CreditsPanel gamePanel;
    public TrackPanel trackPanel;
    public ScreenManager screenPanel;
    public GraphPanel configPanel;

    private MainPanel() {
    }

    public static MainPanel getInstance() {
        return instance;
    }

    /**
     * Loads all custom fonts located in data/Font.
     */
    public static void loadFonts() {
        // The filter is case-insensitive, so "Title.TTF" also matches. A missing folder makes
        // listFiles return null, and requireNonNull then throws.
        for (File fontsFolder : Objects.requireNonNull(new File(AppDirs.getBaseDir(), "data/Font/")
                .listFiles((dir, name) -> name.toLowerCase().endsWith(".ttf")))) {
            Font font;
            try {
                // A font that cannot be read or registered is skipped without any message.
                font = Font.createFont(Font.TRUETYPE_FONT, fontsFolder);
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Also selects the WELCOME button, so the start screen always opens on that entry.
     */
    public final void showStartScreen(JComponent sourcePanel) {
        sourcePanel.setVisible(false);
        startScreen.selectButton(StartScreenPanel.Button.WELCOME);
        startScreen.setVisible(true);
        startScreen.requestFocusInWindow();
    }

    public final void showTrackPanel(JComponent sourcePanel) {
        sourcePanel.setVisible(false);
        this.trackPanel.setVisible(true);
        this.trackPanel.requestFocusInWindow();
    }

    public final void showInfoPanel(TrackPanel sourcePanel) {
        sourcePanel.setVisible(false);
        screenPanel.setVisible(true);
        screenPanel.requestFocusInWindow();
    }

}
