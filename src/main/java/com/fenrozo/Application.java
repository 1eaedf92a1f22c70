/*
 * Starts the application window and its screens. main reads the ds.windowed setting and the
 * -useUserPath, -windowed and -size=WxH flags, sets the settings directory, draws a splash
 * progress bar, then builds the frame and screens on the event thread and opens it windowed or
 * full screen. A separate thread waits on the PlaylistPlayer class monitor until the event thread
 * sets the static uiReady flag, so music starts only after the UI exists. placeWindow and
 * setFullScreenMode both dispose and re-show the frame on the screen under its centre and hand
 * focus back to the previous focus owner.
 */
package com.fenrozo;

import app.settings.SettingsManager;
import com.fenrozo.audio.PlaylistPlayer;
import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.CreditsPanel;
import com.fenrozo.gui.NetworkGraphViewer;
import com.fenrozo.gui.ScreenManager;
import com.fenrozo.gui.ServerPanel;
import com.fenrozo.gui.StartScreenPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

/**
 *
 * To start Dark Signs application.
 *
 */
public class Application extends JFrame {

    /**
     * <code>true</code> if user interface has been loaded
     */
    private static boolean uiReady = false;

    /**
     * Creates a new <code>Application</code> instance.
     */
    private Application() {
        super("Dark Signs J");

        this.setBackground(Color.BLACK);
        // With EXIT_ON_CLOSE the window listeners, including MainWindowListener.windowClosing, run
        // before the JVM exits.
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        this.addWindowListener(new MainWindowListener());

        try {
            // The path is resolved against SettingsManager.getDir(), which main sets before
            // scheduling this constructor; an unreadable logo just leaves the default icon.
            this.setIconImage(ImageIO.read(new File(SettingsManager.getDir(), "data/Images/logo.jpg")));
        } catch (IOException ex) {
            // ignore
        }
    }

    /**
     * Should create a new window and make the main menu visible.
     */
    public static void main(String[] args) {
        // default settings
        boolean useUserDir = false;
        // Full screen is the default; only the text "true" (any case) in ds.windowed turns it off,
        // because parseBoolean reads anything else as false.
        boolean fullscreen = !Boolean.parseBoolean(SettingsManager.getSystemSetting("ds.windowed", "false"));
        // -1 means no preferred size, which makes placeWindow use three fifths of the screen.
        int width = -1;
        int height = -1;

        // Flags match case-insensitively, and a later -size overrides an earlier one.
        for (String arg : args) {
            if (arg.equalsIgnoreCase("-useUserPath")) {
                useUserDir = true;
                continue;
            }

            if (arg.equalsIgnoreCase("-windowed")) {
                fullscreen = false;
                continue;
            }

            // "-size=1280x720" gives width 1280 and height 720; a value that does not split into
            // exactly two parts is ignored, and a non-numeric part throws NumberFormatException
            // out of main.
            if (arg.toLowerCase().startsWith("-size=")) {
                String[] result = arg.substring(arg.indexOf('=') + 1).toLowerCase().split("x");
                if (result.length == 2) {
                    width = Integer.parseInt(result[0]);
                    height = Integer.parseInt(result[1]);
                }
            }
        }

        // effectively final copies for the UI thread
        final int windowWidth = width;
        final int windowHeight = height;
        final boolean startFullscreen = fullscreen;

        // Without -useUserPath the directory is the parent of the code source location, the folder
        // holding the jar; if that URI is malformed the settings directory is left unchanged.
        if (useUserDir) {
            SettingsManager.setDir(new File(System.getProperty("user.dir")));
        } else {
            try {
                SettingsManager.setDir(new File(Application.class.getProtectionDomain().getCodeSource()
                        .getLocation().toURI()).getParentFile());
            } catch (URISyntaxException ex) {
                // ignore
            }
        }

        // show loading progress
        showSplashProgress();

        // start thread that waits for UI to be loaded before starting sound engine
        new Thread(() -> {
            // wait releases this monitor, so the event thread can enter its own synchronized
            // block; the loop and the 1-second timeout recheck uiReady after any wakeup.
            synchronized (PlaylistPlayer.class) {
                try {
                    while (!uiReady) {
                        PlaylistPlayer.class.wait(1000);
                    }

                    PlaylistPlayer.getInstance().startPlayback();
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and ends the thread without starting playback.
                    Thread.currentThread().interrupt();
                }
            }
        }, "startSoundEngine").start();

        // execute user interface actions on AWT thread
        SwingUtilities.invokeLater(() -> {
            // Swing requires the frame, the screens and the content pane to be created on the
            // event thread.
            Application window = new Application();
            // Must run before setContentPane so that the manager already holds its panels.
            buildScreens();
            window.setContentPane(ScreenManager.getInstance());

            // set initial mode
            if (!startFullscreen) {
                window.placeWindow(windowWidth, windowHeight);
            } else {
                // A null saved resolution makes setFullScreenMode fall back to the device's
                // current mode.
                window.setFullScreenMode(SettingsManager.getSystemSetting("ds.resolution", null));
            }

            // tell 'sound engine' that UI has been loaded
            synchronized (PlaylistPlayer.class) {
                // The flag is set and notifyAll is called under the same lock the waiter holds, so
                // the sound thread sees the change and wakes at once.
                uiReady = true;
                PlaylistPlayer.class.notifyAll();
            }
        });
    }

    /**
     * Builds the five screens into ScreenManager's layout.
     */
    public static void buildScreens() {
        ScreenManager screenManager = ScreenManager.getInstance();

        // load fonts
        ScreenManager.loadFonts();
        // Only the start screen stays visible, so the single shared cell shows exactly one screen.
        screenManager.startScreen = new StartScreenPanel(screenManager);
        screenManager.creditsScreen = new CreditsPanel(screenManager);
        screenManager.creditsScreen.setVisible(false);
        screenManager.editorScreen = new ServerPanel(screenManager);
        screenManager.editorScreen.setVisible(false);
        screenManager.networkScreen = new NetworkGraphViewer(screenManager);
        screenManager.networkScreen.setVisible(false);
        screenManager.consoleScreen = new ConsolePanel(screenManager);
        screenManager.consoleScreen.setVisible(false);

        // add all screens to ScreenManager's layout
        screenManager.setLayout(new FormLayout("f:0dlu:g", "f:0dlu:g"));
        // All five screens get cell 1,1 of a one-cell layout whose column and row fill and grow,
        // so they stack and the visible one fills the manager.
        CellConstraints cc = new CellConstraints("1,1");
        screenManager.add(screenManager.startScreen, cc);
        screenManager.add(screenManager.creditsScreen, cc);
        screenManager.add(screenManager.editorScreen, cc);
        screenManager.add(screenManager.networkScreen, cc);
        screenManager.add(screenManager.consoleScreen, cc);
    }

    /**
     * Shows splash screen progress when starting up application.
     */
    private static void showSplashProgress() {
        // getSplashScreen returns null when the JVM started without a splash image; nothing is
        // drawn then.
        final SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash == null) {
            return;
        }

        Graphics2D g = splash.createGraphics();
        Dimension size = splash.getSize();
        g.setColor(Color.WHITE);
        g.drawString("Loading", size.width / 2 - 20, size.height - 30);

        // The bar spans the width minus 20 pixels over 100 steps; on a 400-pixel splash each step
        // adds 3.8 pixels.
        float frameStep = (size.width - 20) / 100f;
        float frameX = 0f;
        // 101 passes with 10 ms sleeps take at least about a second and block main before the UI
        // is scheduled.
        for (int i = 0; i <= 100; i++) {
            // The clip reduces the full-size fillRect to a 1-pixel-high strip, 10 pixels from the
            // left and 15 from the bottom, frameX wide.
            g.setClip(10, size.height - 15, (int) frameX, 1);
            g.fillRect(0, 0, size.width, size.height);
            splash.update();

            frameX += frameStep;

            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                // With the flag restored, each later sleep throws at once, so the bar finishes
                // without delay.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns the graphics device located under the given coordinates.
     *
     * @param x horizontal position
     * @param y vertical position
     * @return graphics device or largest device
     */
    private static GraphicsDevice deviceAt(double x, double y) {
        // Screens are checked in order. The first whose bounds contain (x, y) is returned;
        // otherwise the largest by area seen is returned, index 0 if none has positive area.
        GraphicsDevice dev = null;
        int i = -1;
        int dn = 0;
        double maxArea = 0.0;
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            i++;
            Rectangle fr = device.getDefaultConfiguration().getBounds();
            if (fr.width * fr.height > maxArea) {
                maxArea = (double) fr.width * fr.height;
                dn = i;
            }
            if (fr.contains(x, y)) {
                dev = device;
                break;
            }
        }

        if (dev == null) {
            dev = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[dn];
        }

        return dev;
    }

    /**
     * Set window size and position. If no preferred size is provided, the window takes three fifths of the screen's
     * size; if the preferred size is larger than the screen, the window takes the screen's size. The window is
     * centered on the screen.
     *
     * @param preferredWidth  preferred window width
     * @param preferredHeight preferred window height
     */
    public final void placeWindow(int preferredWidth, int preferredHeight) {
        GraphicsDevice dev = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        Component oldFocusOwner = getFocusOwner();
        if (dev.getFullScreenWindow() != null) {
            // Leaves full-screen mode on the default device before the frame is made windowed.
            dev.setFullScreenWindow(null);
        }
        if (isDisplayable()) {
            // setUndecorated may only be called on a frame that is not displayable, so dispose
            // comes first.
            dispose();
        }
        if (isUndecorated()) {
            setUndecorated(false);
        }

        // The screen is chosen from the window's current centre, so leaving full screen keeps the
        // same monitor.
        Rectangle dr = deviceAt(getBounds().getCenterX(), getBounds().getCenterY()).getDefaultConfiguration().getBounds();

        final int width;
        final int height;

        // On a 1920x1080 screen, 2000x900 exceeds the width and gives the full 1920x1080, while -1
        // gives 1152x648.
        if (preferredWidth >= 0 && preferredHeight >= 0) {
            if (preferredWidth > dr.width || preferredHeight > dr.height) {
                width = dr.width;
                height = dr.height;
            } else {
                width = preferredWidth;
                height = preferredHeight;
            }
        } else {
            width = dr.width * 3 / 5;
            height = dr.height * 3 / 5;
        }

        // Centres within the screen's own origin: for 1152x648 on 1920x1080 at 0,0 the corner is
        // at 384,216.
        setBounds(
                dr.x + (dr.width - width) / 2,
                dr.y + (dr.height - height) / 2,
                width,
                height);

        setVisible(true);
        invalidate();

        if (oldFocusOwner != null) {
            oldFocusOwner.requestFocusInWindow();
        }
    }

    /**
     * Executes display mode change.
     *
     * @param preferredResolutionSetting preferred resolution to use e.g. 1024x768@32
     */
    public final void setFullScreenMode(String preferredResolutionSetting) {
        GraphicsDevice dev = deviceAt(getBounds().getCenterX(), getBounds().getCenterY());
        Component oldFocusOwner = getFocusOwner();
        // The original mode is captured before any change, for the default string and for the
        // rollback.
        DisplayMode origDM = dev.getDisplayMode();

        if (isDisplayable()) {
            dispose();
        }
        setUndecorated(true);
        repaint();
        invalidate();
        // setDisplayMode only works while a full-screen window is set, so this comes first.
        dev.setFullScreenWindow(this);

        if (StringUtils.isEmpty(preferredResolutionSetting)) {
            // For example, "1920x1080@32" from the current mode.
            preferredResolutionSetting = origDM.getWidth() + "x" + origDM.getHeight() + "@"
                    + origDM.getBitDepth();
        }

        // Only a supported string is stored; an unsupported one leaves any older ds.resolution,
        // which is then read back and tried.
        if (supportsResolution(preferredResolutionSetting)) {
            SettingsManager.setSystemSetting("ds.resolution", preferredResolutionSetting);
        }

        String resolutionSetting = SettingsManager.getSystemSetting("ds.resolution",
                origDM.getWidth() + "x" + origDM.getHeight() + "@"
                        + origDM.getBitDepth());
        // "1024x768@32" splits into "1024", "768" and "32".
        String[] params = resolutionSetting.split("[x@]");

        try {
            dev.setDisplayMode(new DisplayMode(Integer.parseInt(params[0]), Integer.parseInt(params[1]),
                    Integer.parseInt(params[2]), DisplayMode.REFRESH_RATE_UNKNOWN));
        } catch (IllegalArgumentException iae) {
            LoggerFactory.getLogger(getClass()).error("wrong resolution: {}", resolutionSetting);
            // Stores the original mode so the failing resolution is not tried again.
            SettingsManager.setSystemSetting("ds.resolution", origDM.getWidth() + "x" + origDM.getHeight()
                    + "@" + origDM.getBitDepth());
            dev.setDisplayMode(origDM);
        } finally {
            // The frame is shown again on success and on failure alike.
            setVisible(true);
            if (oldFocusOwner != null) {
                oldFocusOwner.requestFocusInWindow();
            }
        }
    }

    /**
     * Tells whether the graphics device supports a given resolution.
     *
     * @param resolutionSetting given resolution to test e.g. 1024x768@32
     * @return <code>true</code> if specified resolution is supported by graphics device
     */
    public final boolean supportsResolution(String resolutionSetting) {
        // Needs an exact string match, bit depth included: "1024x768@32" does not match
        // "1024x768@24".
        return supportedResolutions().contains(resolutionSetting);
    }

    /**
     * Retrieves all supported resolutions from graphics device.
     *
     * @return all supported resolutions e.g. 1024x768@32
     */
    public final Set<String> supportedResolutions() {
        GraphicsDevice dev = deviceAt(getBounds().getCenterX(), getBounds().getCenterY());
        // The set folds modes that differ only in refresh rate into one string.
        Set<String> retVal = new HashSet<>();

        for (DisplayMode dm : dev.getDisplayModes()) {
            retVal.add(dm.getWidth() + "x" + dm.getHeight() + "@" + dm.getBitDepth());
        }

        return retVal;
    }
}
