/*
 * Builds the start menu and turns the user's choices into either a started console session or a
 * change of screen. The constructor loads every image from the settings directory into a
 * seven-column, eight-row FormLayout, builds a hidden user/password form, and renders the credits
 * and version text into images. It also attaches adapter objects that each receive this panel.
 * select() and activate() are the public entry points: select only highlights a choice, while
 * activate acts on it, and NEW or LOAD set the busy flag so later select calls are ignored while
 * the form is open. submit() then works on whatever select last stored, filling the owner's
 * consoleScreen before showing it. Status and error text share one label that a one-shot timer
 * clears.
 */
package com.fenrozo.gui;

import com.fenrozo.audio.PlaylistPlayer;
import app.commands.CommandRegistry;
import app.crypto.AesCipher;
import messages.Messages;
import app.network.ServerNetwork;
import app.settings.SettingsManager;
import storage.UserFileStore;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.ShearFilter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State shared across methods: selected is written only by select and read by submit, busy links
 * activate to select, and the icon fields are filled once in the constructor and then only swapped
 * onto labels.
 */
public class StartScreenPanel extends JPanel {

    private static final Logger log = LoggerFactory.getLogger(StartScreenPanel.class);

    /**
     * The five menu buttons, the welcome text (top and bottom strips) and the credits image.
     */
    public enum Button {
        NEW, LOAD, LEARN, ONLINE, EXIT, WELCOME, CREDITS
    }

    /**
     * Screen manager whose consoleScreen fields submit fills in, and whose creditsScreen the
     * CREDITS branch shows.
     */
    private final ScreenManager owner;
    private JLabel iconLabel;
    private JLabel newLabel, loadLabel, learnLabel, onlineLabel, exitLabel;
    private JLabel statusLabel;
    /**
     * Large pictures shown one at a time in iconLabel, chosen by select for the current button.
     */
    private ImageIcon welcomeIcon, newIcon, loadIcon, learnIcon, onlineIcon, exitIcon;
    /**
     * Idle/selected icon pairs that select swaps onto the five menu labels when the highlight
     * moves.
     */
    private ImageIcon newIdleIcon, newSelIcon, loadIdleIcon, loadSelIcon, learnSelIcon, learnIdleIcon, onlineIdleIcon,
            onlineSelIcon, exitIdleIcon, exitSelIcon;
    private JPanel contentPanel, passwordPanel;
    private JTextPane descriptionPane;
    /**
     * True while the NEW or LOAD form is open. select returns at once while it is set, so moving
     * the pointer over other buttons cannot reset the form. activate clears it before its own
     * select call.
     */
    boolean busy = false;
    /**
     * Null until the constructor's closing select(WELCOME). submit switches on it, so a submit
     * with no selection throws inside its try and is only logged.
     */
    private Button selected;
    JTextField userField;
    JPasswordField passwordField;
    JLabel creditsHoverLabel;

    /**
     * One-shot timer that blanks statusLabel a fixed time after the latest message.
     */
    private final Timer messageTimer;

    public StartScreenPanel(ScreenManager screenManager) {
        // The lambda reads statusLabel when the timer fires, not now, so it does not matter that
        // the label is created later in the constructor.
        ActionListener listener = event -> statusLabel.setText("");
        // 3000 ms with repeats off gives a single clear. showError and showStatus call restart, so
        // each new message gets the full three seconds.
        messageTimer = new Timer(3000, listener);
        messageTimer.setRepeats(false);
        this.owner = screenManager;
        this.addMouseListener(new StartScreenPressAdapter(this));
        this.setBackground(Color.BLACK);
        // Columns 1 and 7 and rows 1 and 8 are fixed frame strips. Columns 3 and 5 and row 6 grow
        // to take spare space. All later cc.xy/xywh indices refer to this grid.
        this.setLayout(new FormLayout(
                "9px, p, 0dlu:g, p, 0dlu:g, 160px, 9px", "24px, p, 30dlu, p, p, 0dlu:g, p, 24px"
                ));
        CellConstraints cc = new CellConstraints();
        // Every image read below can throw IOException. The first failure skips everything after
        // it, including the closing select(WELCOME), and is only logged at debug level, so the
        // panel stays partly built.
        try {
            BufferedImage lcornerIcon = ImageIO.read(new File(SettingsManager.getDir(), "data/Images/lcorner.jpg"));
            JLabel lcornerLabel = new JLabel(new ImageIcon(lcornerIcon));
            // Corner piece pinned to the bottom-right cell (7,8).
            this.add(lcornerLabel, cc.xy(7, 8, "right, bottom"));
            BufferedImage smenubIcon = ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/smenub2.jpg"));
            BackgroundImageLabel smenubLabel = new BackgroundImageLabel(new ImageIcon(
                    smenubIcon));
            // The top and bottom strips both get a WelcomeHoverAdapter, matching the WELCOME
            // value, which names these two strips.
            smenubLabel.addMouseListener(new WelcomeHoverAdapter(this));
            // Bottom strip spans all seven columns of row 8; the top strip below does the same in
            // row 1.
            this.add(smenubLabel, cc.xywh(1, 8, 7, 1));
            BufferedImage smenutIcon = ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/smenut2.jpg"));
            BackgroundImageLabel smenutLabel = new BackgroundImageLabel(new ImageIcon(
                    smenutIcon));
            smenutLabel.addMouseListener(new WelcomeHoverAdapter(this));
            add(smenutLabel, cc.xywh(1, 1, 7, 1));
            BufferedImage smenulIcon = ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/smenul.jpg"));
            BackgroundImageLabel smenulLabel = new BackgroundImageLabel(new ImageIcon(
                    smenulIcon));
            // The left and right strips span all eight rows in columns 1 and 7, overlapping the
            // corners of the top and bottom strips.
            add(smenulLabel, cc.xywh(1, 1, 1, 8));
            BufferedImage smenurIcon = ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/smenur.jpg"));
            BackgroundImageLabel smenurLabel = new BackgroundImageLabel(new ImageIcon(
                    smenurIcon));
            add(smenurLabel, cc.xywh(7, 1, 1, 8));
            contentPanel = new JPanel();
            contentPanel.setBackground(Color.BLACK);
            this.newIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nb1.png")));
            this.loadIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nb2.png")));
            this.learnIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nb3.png")));
            this.onlineIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nb4.png")));
            this.exitIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nb5.png")));
            this.welcomeIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nb6.png")));
            iconLabel = new JLabel();
            iconLabel.setOpaque(false);
            descriptionPane = new JTextPane();
            descriptionPane.setOpaque(false);
            descriptionPane.setEditable(false);
            descriptionPane.setHighlighter(null);
            // Font.decode parses the family, style and size from one string; only those three
            // properties are copied into the attribute set.
            Font font = Font.decode("Dialog Bold 11");
            SimpleAttributeSet att = new SimpleAttributeSet();
            StyleConstants.setLineSpacing(att, 0);
            StyleConstants.setFontFamily(att, font.getFamily());
            StyleConstants.setFontSize(att, font.getSize());
            StyleConstants.setBold(att, font.isBold());
            StyleConstants.setForeground(att, Color.WHITE);
            // With replace set to true, these attributes take the place of any paragraph
            // attributes already on the pane rather than merging with them.
            descriptionPane.setParagraphAttributes(att, true);
            // Two columns, four rows: the fields go in column 2, rows 2 and 4. Row 1 pushes them
            // down and row 3 spaces them apart.
            this.passwordPanel = new JPanel(new FormLayout("50dlu:, 100dlu", "38dlu,10dlu,8dlu,10dlu"));
            passwordPanel.setOpaque(false);
            // Hidden until activate opens it for NEW or LOAD; resetForm hides it again.
            passwordPanel.setVisible(false);

            // The hex string is parsed into one RGB int so both entry fields share exactly the
            // same background.
            int entryBg = Integer.parseInt("1d4158", 16);
            userField = new JTextField();
            userField.setBorder(null);
            userField.setBackground(new Color(entryBg));
            userField.setForeground(Color.WHITE);
            userField.setCaretColor(Color.WHITE);
            userField.setFont(new Font("Monospaced", Font.PLAIN, 14));
            // Each field gets its own key adapter that receives this panel.
            userField.addKeyListener(new NameFieldEnterAdapter(this));
            passwordField = new JPasswordField();
            passwordField.setBorder(null);
            passwordField.setBackground(new Color(entryBg));
            passwordField.setForeground(Color.WHITE);
            passwordField.setCaretColor(Color.WHITE);
            passwordField.setFont(new Font("Monospaced", Font.PLAIN, 14));
            passwordField.setEchoChar('*');
            passwordField.addKeyListener(new PasswordFieldEnterAdapter(this));
            passwordPanel.add(userField, cc.xy(2, 2, "fill, fill"));
            passwordPanel.add(passwordField, cc.xy(2, 4, "fill, fill"));
            ImageIcon omicon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/omn.jpg")));
            JLabel omnLabel = new JLabel(omicon);
            this.newIdleIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nbp1.png")));
            this.newSelIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nbp1sel.png")));
            // Each menu label starts with its idle icon; select puts the selected variant on it.
            newLabel = new JLabel(newIdleIcon);
            newLabel.addMouseListener(new NewButtonMouseAdapter(this));
            this.loadIdleIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nbp2.png")));
            this.loadSelIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nbp2sel.png")));
            loadLabel = new JLabel(loadIdleIcon);
            loadLabel.addMouseListener(new LoadButtonMouseAdapter(this));
            this.learnIdleIcon = new ImageIcon(ImageIO.read(new File(
                    SettingsManager.getDir(),
                    "data/Images/nbp3.png")));
            this.learnSelIcon = new ImageIcon(ImageIO.read(new File(
                    SettingsManager.getDir(),
                    "data/Images/nbp3sel.png")));
            learnLabel = new JLabel(learnIdleIcon);
            learnLabel.addMouseListener(new LearnButtonMouseAdapter(this));
            this.onlineIdleIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nbp4.png")));
            this.onlineSelIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nbp4sel.png")));
            onlineLabel = new JLabel(onlineIdleIcon);
            onlineLabel.addMouseListener(new OnlineButtonMouseAdapter(this));
            this.exitIdleIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nbp5.png")));
            this.exitSelIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(),
                    "data/Images/nbp5sel.png")));
            exitLabel = new JLabel(exitIdleIcon);
            exitLabel.addMouseListener(new StartScreenMouseListener(this));
            statusLabel = new JLabel();
            // Single column of five rows, stacking the buttons top to bottom in the order NEW,
            // LOAD, LEARN, ONLINE, EXIT.
            JPanel pb = new JPanel(new FormLayout("p", "p,p,p,p,p"));
            pb.setOpaque(false);
            pb.setBackground(Color.BLACK);
            pb.add(newLabel, cc.xy(1, 1));
            pb.add(loadLabel, cc.xy(1, 2));
            pb.add(learnLabel, cc.xy(1, 3));
            pb.add(onlineLabel, cc.xy(1, 4));
            pb.add(exitLabel, cc.xy(1, 5));
            // Column 1 is a fixed 150 px for the big icon, column 2 grows for the text, column 3
            // is a gap and column 4 holds the button stack.
            contentPanel.setLayout(new FormLayout("150px,f:0dlu:g,5dlu,p", "5dlu, p, 0dlu:g, 5dlu, 10dlu"));
            contentPanel.add(iconLabel, cc.xywh(1, 2, 2, 1, "center, center"));
            // The form and the description share cell (2,3). Swing paints children in reverse
            // order of adding, so the earlier-added form lies above the text whenever it is
            // visible.
            contentPanel.add(passwordPanel, cc.xy(2, 3, "fill, fill"));
            contentPanel.add(descriptionPane, cc.xy(2, 3, "fill, fill"));
            // Added after the icon, form and text and spanning their cells, so it is painted
            // beneath them as the backdrop of the content area.
            contentPanel.add(omnLabel, cc.xywh(1, 1, 3, 4, "fill, fill"));
            contentPanel.add(pb, cc.xywh(4, 1, 1, 4, "fill, fill"));
            contentPanel.add(statusLabel, cc.xy(2, 5, "right, top"));
            contentPanel.setOpaque(false);

            // The whole content block sits in row 4 across all seven columns, top-aligned.
            add(contentPanel, cc.xywh(1, 4, 7, 1, "center, top"));

            GaussianFilter gb = new GaussianFilter();
            // Radius 2 blur, used below to put a soft copy of each rendered text over itself.
            gb.setRadius(2f);
            ShearFilter sh = new ShearFilter();
            sh.setResize(false);
            // PI/8 is 22.5 degrees. resize is off, so the filter does not grow its output to fit
            // the slanted text.
            sh.setXAngle((float) (Math.PI / 8.d));

            Font credits_t = Font.decode("Hemi Head Rg-PLAIN-16");
            // Title and author use the decoded size plus 10, for example 16 + 10 = 26 pt.
            BufferedImage credits_title =
                    renderText("Credits", credits_t.deriveFont(credits_t.getSize2D() + 10));
            BufferedImage author_title =
                    renderText(SettingsManager.getSystemSetting("ds.version.author", "unknown"), credits_t.deriveFont(credits_t.getSize2D() + 10));
            Font credits_d = Font.decode("Arial-BOLD-16");
            // blurred copy drawn over the text, then sheared into a wider image
            BufferedImage versionsb = renderText(SettingsManager.getSystemSetting("ds.version", "unknown"), credits_d);
            Graphics2D gb2 = versionsb.createGraphics();
            gb2.drawImage(versionsb, 0, 0, null);
            gb2.drawImage(versionsb, gb, 0, 0);
            // Extra width a shear of the full height needs: height × tan(angle). For a 19 px high
            // image, 19 × 0.414 ≈ 7.87, which rounds up to 8, so the canvas is 8 px wider than the
            // text.
            int width = (int)Math.ceil(versionsb.getHeight() * Math.sin(sh.getXAngle()) / Math.cos(sh.getXAngle()));
            BufferedImage versionshad = new BufferedImage(versionsb.getWidth() + width, versionsb.getHeight(), versionsb.getType());
            Graphics2D gsh = versionshad.createGraphics();
            // Drawing through the shear op writes the slanted text into the widened canvas at the
            // origin.
            gsh.drawImage(versionsb, sh, 0, 0);
            // The date gets the same blur, widened canvas and shear as the version text above.
            BufferedImage datesb = renderText(SettingsManager.getSystemSetting("ds.version.date", "unknown"), credits_d);
            gb2 = datesb.createGraphics();
            gb2.drawImage(datesb, 0, 0, null);
            gb2.drawImage(datesb, gb, 0, 0);
            width = (int)Math.ceil(datesb.getHeight() * Math.sin(sh.getXAngle()) / Math.cos(sh.getXAngle()));
            BufferedImage datesh = new BufferedImage(datesb.getWidth() + width, datesb.getHeight(), datesb.getType());
            gsh = datesh.createGraphics();
            gsh.drawImage(datesb, sh, 0, 0);
            BufferedImage dslogo = ImageIO.read(new File(SettingsManager.getDir(), "data/Images/dslogo.png"));
            JLabel dslogo_label = new JLabel(new ImageIcon(dslogo));
            // Logo centered at the top of row 2, across all seven columns.
            add(dslogo_label, cc.xywh(1, 2, 7, 1, "center, top"));
            BufferedImage bi = ImageIO.read(new File(SettingsManager.getDir(), "data/Images/credits.png"));
            gb2 = credits_title.createGraphics();
            gb2.drawImage(credits_title, 0, 0, null);
            // Gives the credits title the same blurred overlay before it is sheared onto the
            // credits image.
            gb2.drawImage(credits_title, gb, 0, 0);
            Graphics2D g = bi.createGraphics();
            // Centers the sheared title within the first 209 px of the credits image and raises it
            // 6 px. A 101 px title lands at (209 − 101) / 2 = 54.
            g.drawImage(credits_title, sh, (209 - credits_title.getWidth()) / 2, -6);
            g = bi.createGraphics();
            // Centers the version in a 113 px region starting at x = 211. The +6 in the vertical
            // formula lowers it by 3 px: for heights 40 and 19, (6 + 40 − 19) / 2 = 13 instead of
            // 10.
            g.drawImage(versionshad, 211 + (113 - versionshad.getWidth())/2, (6 + bi.getHeight() - versionshad.getHeight())/2, null);
            ImageIcon creditsIcon = new ImageIcon(bi);
            ImageIcon creditsSelIcon = new ImageIcon(ImageIO.read(new File(SettingsManager.getDir(), "data/Images/credits_sel.png")));
            // The highlighted credits image shares a cell with creditsLabel. Being added earlier,
            // it paints above that label once made visible.
            creditsHoverLabel = new JLabel(creditsSelIcon);
            add(creditsHoverLabel, cc.xywh(2, 7, 2, 1, "left, bottom"));
            creditsHoverLabel.setVisible(false);
            JLabel creditsLabel = new JLabel(creditsIcon);
            // Only the plain credits label carries the mouse adapter; the hover label starts
            // hidden.
            creditsLabel.addMouseListener(new CreditsMouseAdapter(this));
            add(creditsLabel, cc.xywh(2, 7, 2, 1, "left, bottom"));
            BufferedImage date_author = ImageIO.read(new File(SettingsManager.getDir(), "data/Images/date-author.png"));
            gb2 = author_title.createGraphics();
            gb2.drawImage(author_title, 0, 0, null);
            gb2.drawImage(author_title, gb, 0, 0);
            g = date_author.createGraphics();
            // Author title centered within a 202 px region starting at x = 118, raised 6 px like
            // the credits title.
            g.drawImage(author_title, sh, 118 + (202 - author_title.getWidth()) / 2, -6);
            g = date_author.createGraphics();
            // Centers the date in a 110 px region starting at x = 3. Math.max stops a date wider
            // than 110 px from starting left of x = 3. A 90 px date starts at 3 + 20 / 2 = 13.
            g.drawImage(datesh, 3 + Math.max(0, 110 - datesh.getWidth()) / 2, (6 + date_author.getHeight() - datesh.getHeight())/2, null);
            JLabel dateAuthorLabel = new JLabel(new ImageIcon(date_author));
            add(dateAuthorLabel, cc.xywh(5, 7, 2, 1, "right, bottom"));
            BufferedImage avback = ImageIO.read(new File(SettingsManager.getDir(), "data/Images/avback.jpg"));
            // Decorative pieces; each is painted beneath everything added earlier.
            add(new JLabel(new ImageIcon(avback)), cc.xywh(1, 1, 2, 2, "left, top"));
            avback = ImageIO.read(new File(SettingsManager.getDir(), "data/Images/avbackc.jpg"));
            add(new JLabel(new ImageIcon(avback)), cc.xywh(6, 2, 2, 4, "left, top"));
            avback = ImageIO.read(new File(SettingsManager.getDir(), "data/Images/bsi.jpg"));
            add(new JLabel(new ImageIcon(avback)), cc.xywh(6, 6, 2, 1, "right, bottom"));
            avback = ImageIO.read(new File(SettingsManager.getDir(), "data/Images/mid.jpg"));
            // Added last and spanning rows 1–7 of every column, so it paints beneath all other
            // components as the main backdrop.
            add(new JLabel(new ImageIcon(avback)), cc.xywh(1, 1, 7, 7, "center, top"));
            // With selected still null, this sets only the welcome icon and text, with no sound
            // and no idle-icon reset.
            select(Button.WELCOME);
        } catch (IOException ex) {
            log.debug(ex.getMessage(), ex);
        }
    }

    /** Renders the text with a tiled, randomly speckled blue texture. */
    private static BufferedImage renderText(String text, Font font) {
        // Four fixed shades used to speckle the text texture.
        Color[] colors = {
            Color.decode("#6060AA"),
            Color.decode("#5050AA"),
            Color.decode("#4060BB"),
            Color.decode("#707099")
        };
        // 8×8 tile filled pixel by pixel with shades picked at random.
        BufferedImage bufferedImage = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gb = bufferedImage.createGraphics();
        // A fixed seed makes the speckle pattern, and so every rendered text, look the same on
        // every run.
        Random rand = new Random(9823745);
        for (int i = 0; i < bufferedImage.getWidth(); i++) {
            for (int j = 0; j < bufferedImage.getHeight(); j++) {
                gb.setPaint(colors[rand.nextInt(4)]);
                gb.drawRect(i, j, 1, 1);
            }
        }
        Rectangle r = new Rectangle(0, 0, bufferedImage.getWidth(),
                bufferedImage.getHeight());
        // The tile repeats across whatever the paint fills, here the glyph shapes only.
        TexturePaint tp = new TexturePaint(bufferedImage, r);
        // The canvas is as wide as the text's advance width and as high as the font's line height,
        // both measured with the tile's graphics. An empty text gives a width of zero, which
        // BufferedImage rejects.
        bufferedImage = new BufferedImage(gb.getFontMetrics(font).charsWidth(text.toCharArray(), 0, text.length()),
                gb.getFontMetrics(font).getHeight(), BufferedImage.TYPE_INT_ARGB);
        gb = bufferedImage.createGraphics();
        gb.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gb.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        gb.setPaint(tp);
        gb.setFont(font);
        // The baseline is set on the canvas's last pixel row.
        gb.drawString(text, 0f, bufferedImage.getHeight() - 1f);
        return bufferedImage;
    }

    /**
     * Completes the current selection. NEW and LOAD do nothing at all unless both fields are
     * non-empty. Other selections besides CREDITS fall through unchanged. Any exception is caught
     * and logged at debug level, leaving this screen shown.
     */
    final void submit() {
        try {
            switch (selected) {
                case NEW -> {
                    if ((userField.getText().length() > 0) && (passwordField.getPassword().length > 0)) {
                        String password = String.valueOf(passwordField.getPassword());
                        // The key file lives beside the user's directory, in its parent, named
                        // after the user. For user "ann" that is ann.key in the parent of ann's
                        // directory.
                        File userDir = UserFileStore.userDir(userField.getText());
                        File passwordFile = new File(userDir.getParentFile(), userField.getText() + ".key");

                        // A new user is refused when the key file exists, whatever the state of
                        // the directory.
                        if (passwordFile.exists()) {
                            showError("user '" + userField.getText() + "' already exists");
                            log.error("user exists");
                            return;
                        }

                        // Both objects are built before the key file is written, so a failure in
                        // either constructor leaves no key file behind.
                        UserFileStore repository = new UserFileStore(userField.getText());
                        ServerNetwork network = new ServerNetwork(userField.getText());
                        // the key file holds "success" encrypted with the user's password
                        AesCipher.encryptToFile(password, "success".getBytes(), passwordFile);
                        // The console's user fields are filled before it is shown, so its later
                        // setup can rely on them.
                        owner.consoleScreen.userName = userField.getText();
                        owner.consoleScreen.password = password;
                        owner.consoleScreen.imageRoot = repository;
                        owner.consoleScreen.network = network;
                        // a new user starts without the settings and variables of the one before
                        SettingsManager.findUserSettingKeys("").forEach(k -> SettingsManager.setUserSetting(k, null));
                        CommandRegistry.clearVariables();
                        // The new user's settings were cleared above, so the console font is
                        // copied from the system setting, defaulting to "DialogInput 12".
                        owner.consoleScreen.addFKeyBar();
                        SettingsManager.setUserSetting("ds.console.font", SettingsManager.getSystemSetting("ds.console.font", "DialogInput 12"));
                        owner.consoleScreen.initInput();
                        CommandRegistry.startPlaytimeTimer();
                        // Switches screens before the intro script starts, so the script's output
                        // goes to a visible console.
                        owner.showConsoleScreen(StartScreenPanel.this);
                        // The intro script runs on its own thread, so the caller is not blocked
                        // while it runs. Each line is a console command passed to the handler.
                        new Thread(() -> {
                            owner.consoleScreen.console.handler.runScript("showimagenowplz zeroone.jpg\n"
                                    + "myusername\nmypassword\nsay DARK SIGNS - A NEW REALITY\n"
                                    + "skipline\nfcolor info\nsay 100 WELCOME TO FENROZO.\n"
                                    + "skipline\nfcolor white\nucase %myusername%\nsay Username: %ucase%\n"
                                    + "ucase %mypassword%\nsay Password: %ucase% [this will not be shown on screen again]\n"
                                    + "skipline\nfcolor info\nsay 1 Are you ready to begin?\n"
                                    + "skipline\nfcolor white\nsay 50 Don't forget to check your email...\n"
                                    + "skipline\nfcolor info\nsay Type MAIL to check your email\n"
                                    + "say Type HELP for a list of commands\nfcolor grey\n"
                                    + "skipline\npause\nrestart\n");
                        }).start();
                    }
                }
                case LOAD -> {
                    if ((userField.getText().length() > 0) && (passwordField.getPassword().length > 0)) {
                        String password = String.valueOf(passwordField.getPassword());
                        File userDir = UserFileStore.userDir(userField.getText());

                        // Existence is judged by the user directory here, while NEW judges it by
                        // the key file.
                        if (!userDir.exists()) {
                            showError("user '" + userField.getText() + "' don't exists");
                            log.error("user dont exists");
                            return;
                        }

                        File keyFile = new File(userDir.getParentFile(), userField.getText() + ".key");
                        // On failure checkPassword has already shown the error. The form stays
                        // open and the fields keep what was typed.
                        if (checkPassword(password, keyFile)) {
                            showStatus("initializing filesystem");
                            UserFileStore repository = new UserFileStore(userField.getText());
                            ServerNetwork network = new ServerNetwork(userField.getText());
                            owner.consoleScreen.userName = userField.getText();
                            owner.consoleScreen.password = password;
                            owner.consoleScreen.imageRoot = repository;
                            owner.consoleScreen.network = network;
                            // Stored settings are loaded instead of cleared, and the user's font
                            // setting is left as stored.
                            SettingsManager.loadUserSettings();
                            owner.consoleScreen.addFKeyBar();
                            owner.consoleScreen.initInput();
                            CommandRegistry.startPlaytimeTimer();
                            showStatus("done");
                            owner.showConsoleScreen(StartScreenPanel.this);
                            // Console initialisation runs off this thread after the console screen is
                            // already shown.
                            new Thread(() -> owner.consoleScreen.initConsole()).start();
                        }
                    }
                }
                // Reached through activate(CREDITS): hides this panel, then shows, focuses and
                // starts the credits screen.
                case CREDITS -> {
                    setVisible(false);
                    owner.creditsScreen.setVisible(true);
                    owner.creditsScreen.requestFocusInWindow();
                    owner.creditsScreen.startCredits();
                }
            }
        } catch (Exception ex) {
            log.debug(ex.getMessage(), ex);
        }
    }

    /**
     * Any exception while opening or decrypting the key file counts as a wrong password, and so
     * does a plaintext other than "success", the value NEW encrypts. Both paths show the same
     * error. Decoding uses the platform charset, the same one getBytes used when writing.
     */
    private boolean checkPassword(String password, File key) {
        showStatus("checking password");
        byte[] data;
        try (FileInputStream in = new FileInputStream(key)) {
            data = AesCipher.decrypt(password, in);
        } catch (Exception ex) {
            showError("wrong password");
            log.error("wrong password");
            return false;
        }
        if (!"success".equals(new String(data))) {
            showError("wrong password");
            log.error("wrong password");
            return false;
        }
        return true;
    }

    /**
     * Red text for failures; restarting the timer gives the message its full three seconds.
     */
    private void showError(String message) {
        statusLabel.setForeground(Color.RED);
        statusLabel.setText(message);
        messageTimer.restart();
    }

    /**
     * The same label and timer as showError, with white text.
     */
    private void showStatus(String message) {
        statusLabel.setForeground(Color.WHITE);
        statusLabel.setText(message);
        messageTimer.restart();
    }

    /**
     * Moves the highlight to b unless the form is busy. The old label returns to its idle icon,
     * the form is hidden and cleared, and the description and big icon follow b. For the five menu
     * buttons a click plays and the thread pauses 50 ms before the icon changes. WELCOME swaps
     * only the icon, and CREDITS changes neither icon nor text.
     */
    public final void select(Button b) {
        if (busy) {
            return;
        }
        if (selected != null) {
            switch (selected) {
                case NEW -> newLabel.setIcon(newIdleIcon);
                case LOAD -> loadLabel.setIcon(loadIdleIcon);
                case LEARN -> learnLabel.setIcon(learnIdleIcon);
                case ONLINE -> onlineLabel.setIcon(onlineIdleIcon);
                case EXIT -> exitLabel.setIcon(exitIdleIcon);
            }
        }
        // Runs on every accepted selection, which is why busy must block select while the user is
        // typing.
        resetForm();
        selected = b;
        setDescription(b);
        switch (b) {
            case NEW -> {
                PlaylistPlayer.getInstance().playSound("click3");
                try {
                    // The pause runs on the calling thread. An interrupt ends it early and the
                    // interrupt flag is set again.
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                newLabel.setIcon(newSelIcon);
                iconLabel.setIcon(newIcon);
            }
            case LOAD -> {
                PlaylistPlayer.getInstance().playSound("click3");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                loadLabel.setIcon(loadSelIcon);
                iconLabel.setIcon(loadIcon);
            }
            case LEARN -> {
                PlaylistPlayer.getInstance().playSound("click3");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                learnLabel.setIcon(learnSelIcon);
                iconLabel.setIcon(learnIcon);
            }
            case ONLINE -> {
                PlaylistPlayer.getInstance().playSound("click3");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                onlineLabel.setIcon(onlineSelIcon);
                iconLabel.setIcon(onlineIcon);
            }
            case EXIT -> {
                PlaylistPlayer.getInstance().playSound("click3");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                exitLabel.setIcon(exitSelIcon);
                iconLabel.setIcon(exitIcon);
            }
            case WELCOME -> iconLabel.setIcon(welcomeIcon);
        }
    }

    /**
     * Hides the form and clears both fields so typed credentials never carry over to another
     * choice.
     */
    private void resetForm() {
        passwordPanel.setVisible(false);

        userField.setText("");
        passwordField.setText("");
    }

    /**
     * Clearing busy first lets select run even while a form is open. Pressing LOAD with the NEW
     * form open therefore resets the fields, then busy is set again and the form reappears with
     * the load text.
     */
    public final void activate(Button b) {
        busy = false;
        select(b);
        switch (b) {
            // select has just stored CREDITS, so submit runs its CREDITS branch.
            case CREDITS -> submit();
            case NEW -> {
                busy = true;
                PlaylistPlayer.getInstance().playSound("click2");
                // Replaces the hover description that select set with the text for the pressed
                // state.
                descriptionPane.setText(Messages.getMessage("StartScreenPanel.newPressedText"));
                passwordPanel.setVisible(true);
                // Focus goes to the user name field so typing can start at once.
                userField.requestFocusInWindow();
            }
            case LOAD -> {
                busy = true;
                PlaylistPlayer.getInstance().playSound("click2");
                descriptionPane.setText(Messages.getMessage("StartScreenPanel.loadPressedText"));
                passwordPanel.setVisible(true);
                userField.requestFocusInWindow();
            }
            case LEARN -> {
                PlaylistPlayer.getInstance().playSound("click2");
                try {
                    // The local help page is turned into a file URL string for the browser.
                    openBrowser(new File(SettingsManager.getDir(), "docs/index.html").toURI().toURL().toString());
                } catch (MalformedURLException ex) {
                    log.debug(ex.getMessage(), ex);
                }
            }
            case ONLINE -> {
                PlaylistPlayer.getInstance().playSound("click2");
                try {
                    // The URL constructor checks the configured address. With the empty default it
                    // throws MalformedURLException, which is logged, and no browser opens.
                    openBrowser(new URL(SettingsManager.getSystemSetting("ds.online.url", "")).toString());
                } catch (MalformedURLException ex) {
                    log.debug(ex.getMessage(), ex);
                }
            }
            case EXIT -> {
                PlaylistPlayer.getInstance().playSound("click2");
                // Ends the JVM with status 0 right after the click sound is started.
                System.exit(0);
            }
        }
    }

    /**
     * Does nothing except log when the desktop cannot browse. Otherwise it minimizes the owner's
     * frame, when the top ancestor is a JFrame, and then hands the URL to the system browser.
     * IOException from browse is only logged at debug level.
     */
    private void openBrowser(String url) {
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            log.error("Desktop doesn't support the browse action (fatal)");
            return;
        }
        try {
            Container top = owner.getTopLevelAncestor();
            if (top instanceof JFrame) {
                ((JFrame) top).setExtendedState(Frame.ICONIFIED);
            }
            desktop.browse(URI.create(url));
        } catch (IOException ex) {
            log.debug(ex.getMessage(), ex);
        }
    }

    /**
     * Text for hovering; activate replaces it for NEW and LOAD. CREDITS has no case, so the pane
     * keeps its previous text.
     */
    private void setDescription(Button request) {
        switch (request) {
            case NEW -> descriptionPane.setText(Messages.getMessage("StartScreenPanel.newText"));
            case LOAD -> descriptionPane.setText(Messages.getMessage("StartScreenPanel.loadText"));
            case LEARN -> descriptionPane.setText(Messages.getMessage("StartScreenPanel.learnText"));
            case ONLINE -> descriptionPane.setText(Messages.getMessage("StartScreenPanel.onlineText"));
            case EXIT -> descriptionPane.setText(Messages.getMessage("StartScreenPanel.exitText"));
            case WELCOME -> descriptionPane.setText(Messages.getMessage("StartScreenPanel.welcomeText"));
        }
    }

}
