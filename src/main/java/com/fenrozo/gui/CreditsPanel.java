/*
 * Shows the credits screen: HTML credits are decrypted into a text pane, rendered once by a
 * background thread into an 800-pixel-wide image with lighting, glow and shadow, and scrolled
 * upward by a timer over a stretched background picture while a looping MIDI track plays. The
 * constructor builds the layout, wires the key, mouse and resize listeners and starts the render
 * thread. startCredits starts the music and scrolling; close stops both, resumes playlist playback
 * and returns to the start screen. The fillers, buffer, gradient filter and scroll timer are
 * package fields shared with BufferView and FrameResizeListener.
 */
package com.fenrozo.gui;

import com.fenrozo.audio.PlaylistPlayer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jhlabs.composite.MiscComposite;
import com.jhlabs.image.BoxBlurFilter;
import com.jhlabs.image.CompoundFilter;
import com.jhlabs.image.GlowFilter;
import com.jhlabs.image.Gradient;
import com.jhlabs.image.GradientFilter;
import com.jhlabs.image.LightFilter;
import com.jhlabs.image.PixelUtils;
import com.jhlabs.image.ShadowFilter;
import com.jhlabs.image.ShapeFilter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Objects;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.Style;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.crypto.AesCipher;
import app.settings.SettingsManager;

/**
 * Use: Display of game credits
 */
@SuppressWarnings("serial")
public class CreditsPanel extends JPanel {

    /**
     * Package-visible so the resize listener logs through the same logger.
     */
    static final Logger log = LoggerFactory.getLogger(CreditsPanel.class);

    /**
     * reference to parent panel, main program
     */
    private final ScreenManager mainPanel;

    /**
     * Fillers above and below the rendered text; the resize listener gives each the window's size,
     * so the credits scroll in from a blank screen and out into one.
     */
    Box.Filler topFiller;
    Box.Filler bottomFiller;

    /**
     * Shared with BufferView, which sets the y values of its two points before every draw.
     */
    transient GradientFilter gradientFilter;

    /**
     * images
     */
    private ImageIcon background;
    JTextPane creditsPane;
    /**
     * Created by the first startCredits and reused after that; it is null before then, which the
     * resize listener checks.
     */
    Timer scrollTimer;
    JPanel creditsPanel;
    JScrollPane scrollPane;
    /**
     * Written by the render thread and read on the Swing thread; it is assigned before its tiles
     * are drawn, so it may be shown partly filled.
     */
    transient BufferedImage buffer;
    private BufferView bufferView;
    /** The credits music's synthesizer, closed with the sequencer in close(). */
    private transient Synthesizer synthesizer;

    /**
     * create new JPanel with credits
     *
     * @param mainPanel where to show
     */
    public CreditsPanel(ScreenManager mainPanel) {

        this.mainPanel = mainPanel;

        // A missing or unreadable image gives an empty icon, so the rest of the panel is still
        // built.
        try {

            // create font by its name
            Font font = Font.decode("VideoPhreak");

            // load images
            setBackground(Color.BLACK);
            // Images are read from the settings directory, while the credits text and its key come
            // from the classpath.
            background = new ImageIcon(new File(SettingsManager.getDir(), "data/Images/avback2.jpg").toURI().toURL());
            ImageIcon closeIcon = new ImageIcon(new File(SettingsManager.getDir(), "data/Images/credits_close.png").toURI().toURL());

            // create text pane for credits
            creditsPane = new JTextPane();
            creditsPane.setOpaque(false);
            creditsPane.setEditorKit(new HTMLEditorKit());
            // The family name of whatever font Font.decode resolved is reused in the stylesheet
            // rule below.
            creditsPane.setFont(font);
            creditsPane.setForeground(Color.WHITE);
            creditsPane.setEditable(false);
            creditsPane.setFocusable(false);
            // With the caret removed and no highlighter, no caret or selection is painted into the
            // rendered image.
            creditsPane.getCaret().deinstall(creditsPane);
            creditsPane.setHighlighter(null);
            creditsPane.setBackground(Color.BLACK);

            // try to load credits file
            try (
                    BufferedInputStream in = new BufferedInputStream(Objects.requireNonNull(getClass().getClassLoader().getResource("credits")).openStream());
                    BufferedInputStream key = new BufferedInputStream(Objects.requireNonNull(Objects.requireNonNull(getClass().getClassLoader().getResource("com/fenrozo/dsk"))).openStream())
            ) {

                // The key resource is read whole, then the credits stream is decrypted into
                // memory; a missing resource or a failed decryption lands in the catch below,
                // leaving the document empty but the panel still built.
                byte[] mem = AesCipher.decrypt(AesCipher.readBytes(key), in);
                // The decrypted bytes are decoded with the platform's default charset.
                InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(mem));

                creditsPane.getEditorKit().read(reader, creditsPane.getDocument(), 0); // this loads the file into the editor
            } catch (Exception e) {
                log.warn("decrypt credits error", e);
            }

            // style the html file with css
            StyleSheet styleSheet;
            (styleSheet = ((HTMLDocument) creditsPane.getDocument()).getStyleSheet())
                    .addRule("div { text-align:center; font-family:" + font.getFamily() + "; }");
            // These rules set size and colour per class used in the credits HTML; the separator
            // classes set only a font size, which spaces the blocks apart.
            styleSheet.addRule(".title { font-size:124pt; color:#AFAFDF;}");
            styleSheet.addRule(".head { font-size:52pt;  color:#D0D0FF;}");
            styleSheet.addRule(".text { font-size:32pt;  color:#AFAFDF;}");
            styleSheet.addRule(".title_seperator { font-size:4cm; }");
            styleSheet.addRule(".head_seperator { font-size:3cm; }");
            styleSheet.addRule(".text_seperator { font-size:1cm; }");

            // debug
            if (log.isDebugEnabled()) {

                Enumeration styleNames = styleSheet.getStyleNames();
                Style style;

                // Each style is logged at info level, but only when debug logging is enabled.
                for (; styleNames.hasMoreElements(); log.info(style.toString())) {
                    style = styleSheet.getStyle((String) styleNames.nextElement());
                }
            }

            // create top space and background panel
            topFiller = new Box.Filler(null, null, null);
            topFiller.setOpaque(false);
            topFiller.setBackground(Color.RED);
            // Both points start at the origin; the colormap set below takes the place of the two
            // colours given here.
            gradientFilter = new GradientFilter(
                    new Point(),
                    new Point(),
                    0,
                    0xAF000000,
                    false,
                    GradientFilter.BILINEAR,
                    GradientFilter.INT_LINEAR);

            gradientFilter.setPaintMode(PixelUtils.ALPHA);
            // The colormap's alpha rises from 0 at position 0 through 0x30 at 40 to full at 100,
            // and stays full up to 255.
            gradientFilter.setColormap(new Gradient(new int[]{0, 40, 100, 255}, new int[]{0x00000000, 0x30000000, 0xFF000000, 0xFF000000}));

            bufferView = new BufferView(this);

            // bottom space
            bottomFiller = new Box.Filler(null, null, null);
            bottomFiller.setOpaque(false);
            bottomFiller.setBackground(Color.RED);

            // create scroll pane and credits panel
            creditsPanel = new JPanel(new FormLayout("p", "p,p:g,p"));
            CellConstraints cc = new CellConstraints();
            creditsPanel.setBorder(null);
            creditsPanel.setOpaque(false);
            creditsPanel.add(topFiller, cc.xy(1, 1));
            creditsPanel.add(bufferView, cc.xy(1, 2, "center, center"));
            creditsPanel.add(bottomFiller, cc.xy(1, 3));

            // Both scroll bars are hidden, so only the timer moves the view.
            scrollPane = new JScrollPane(creditsPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setBorder(null);
            scrollPane.setViewportBorder(null);
            scrollPane.getViewport().setBackground(Color.BLACK);
            // The viewport and scroll pane are not opaque, so the background label shows through
            // behind the text.
            scrollPane.getViewport().setOpaque(false);
            scrollPane.setOpaque(false);

            // background image
            BackgroundLabel backgroundLabel = new BackgroundLabel(this, background);

            // close button
            JLabel closeLabel = new JLabel(closeIcon);
            closeLabel.addMouseListener(new MousePressCloseListener(this));

            // build frame
            addHierarchyBoundsListener(new FrameResizeListener(this));

            // The panel must be focusable for the Escape listener to receive keys; with traversal
            // keys disabled, Tab arrives as a key event instead of moving focus.
            addKeyListener(new EscapeKeyListener(this));
            setFocusable(true);
            setFocusTraversalKeysEnabled(false);

            // The render thread reads creditsPane and bufferView, so it starts only after both
            // exist; it runs at minimum priority so the Swing thread stays responsive while the
            // filters work.
            Thread t = new Thread(this::renderBuffer, "refreshBuffer");
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();

            // build panel
            setLayout(new FormLayout("p,p:g,p", "p,p:g,p,10px"));
            // The close button sits in the bottom-right cell, above the 10-pixel bottom row.
            add(closeLabel, cc.xy(3, 3, "right,bottom"));

            // add scroll pane over background image and close button
            add(scrollPane, cc.xywh(1, 1, 3, 3, "f, f"));
            // The background is added after the scroll pane; Swing paints later-added children
            // first, so it lies underneath the scrolling text.
            add(backgroundLabel, cc.xywh(2, 1, 2, 4, "fill, fill"));

        } catch (IOException ex) {
            // An IOException here can only come from converting the image paths to URLs, which
            // happens before any child is built.
            log.debug(ex.getMessage(), ex);
        }
    }

    /**
     * start playback of credits
     */
    public final void startCredits() {

        // start playback
        try {
            // Playlist playback stops, and the shared player's sequencer is replaced by one
            // playing the credits MIDI file.
            PlaylistPlayer.getInstance().stop();
            PlaylistPlayer player = PlaylistPlayer.getInstance();
            try {
                File file = new File(SettingsManager.getDir(), "data/Sound/xfm.mid");
                // Stored on the shared player so close() closes this same sequencer.
                player.sequencer = MidiSystem.getSequencer();
                Sequence sequence = MidiSystem.getSequence(file);
                player.sequencer.setSequence(sequence);
                synthesizer = MidiSystem.getSynthesizer();
                player.sequencer.open();
                synthesizer.open();
                // Without a default soundbank, the sequencer is not wired to the synthesizer;
                // instead, controller 7 (channel volume) is set to 50 on all 16 channels of the
                // default receiver.
                if (synthesizer.getDefaultSoundbank() == null) {
                    // no soundbank: set the channel volume on the default receiver
                    Receiver receiver = MidiSystem.getReceiver();
                    ShortMessage message = new ShortMessage();
                    for (int i = 0; i < 16; i++) {
                        message.setMessage(ShortMessage.CONTROL_CHANGE, i, 7, 50);
                        receiver.send(message, -1L);
                    }
                } else {
                    player.sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
                    MidiChannel[] channels = synthesizer.getChannels();
                    // The volume setting is a percentage that defaults to 100; e.g. 60 gives 0.6 ×
                    // 127 = 76.2, sent as 76 to every channel, while a non-numeric value throws
                    // and is logged by the outer handler.
                    double volume = Integer.valueOf(SettingsManager.getSystemSetting("ds.audio.volume", "100")).doubleValue() / 100.0;
                    for (int i = 0; i < channels.length; i++) {
                        channels[i].controlChange(7, (int) (volume * 127.0));
                    }
                }
                // A loop count of -1 is Sequencer.LOOP_CONTINUOUSLY, so the music repeats until
                // close.
                player.sequencer.setLoopCount(-1);
                player.sequencer.start();
            } catch (MidiUnavailableException | InvalidMidiDataException | IOException e) {
                PlaylistPlayer.log.debug(e.getMessage(), e);
            }
        } catch (Exception e) {
            log.warn("Sound Problems with midifile", e);
        }

        // start scrolling
        if (scrollTimer == null) {
            // 1000 / 80 is 12 ms by integer division, until the resize listener sets a delay from
            // the window height; the 4-second initial delay holds the blank screen before
            // scrolling starts.
            scrollTimer = new Timer(1000 / 80, this::onScrollTick);
            scrollTimer.setInitialDelay(4000);

        } else scrollTimer.stop();

        // reset scrollbar and start timer
        Rectangle visibleRectangle;
        (visibleRectangle = creditsPanel.getVisibleRect()).y = 0;
        // Each start scrolls back to the top, so reopened credits begin again at the top filler.
        creditsPanel.scrollRectToVisible(visibleRectangle);
        creditsPanel.repaint();
        scrollTimer.start();
    }

    /**
     * close action
     */
    protected final void close() {

        // The timer is created in startCredits, so close expects that method to have run first.
        scrollTimer.stop();

        // stop sound
        try {
            // This closes the sequencer that startCredits stored on the shared player, before
            // playlist playback resumes.
            PlaylistPlayer.getInstance().sequencer.close();
            if (synthesizer != null) synthesizer.close();
        } catch (Exception e) {
            log.warn("Sound Problems with midifile", e);
        }

        PlaylistPlayer.getInstance().startPlayback();
        mainPanel.showStartScreen(this);
    }

    /**
     * on timer tick the scroll view is update
     *
     * @param actionEvent the tick event
     */
    private void onScrollTick(ActionEvent actionEvent) {

        // Ticks do nothing until the render thread has assigned the buffer.
        if (buffer != null) {

            Rectangle visibleRectangle = creditsPanel.getVisibleRect();
            // The step is 0.3% of the visible height, and the sum is truncated to int; e.g. 1000
            // pixels moves 3 pixels a tick and 700 pixels moves 2.
            double speed = visibleRectangle.getHeight() * 0.003D;
            visibleRectangle.y += speed;

            // When the view's bottom reaches the panel's end, it jumps back to y 0, so the credits
            // loop.
            if (visibleRectangle.y >= creditsPanel.getHeight() - visibleRectangle.height) {
                visibleRectangle.y = 0;
            }

            creditsPanel.scrollRectToVisible(visibleRectangle);
            creditsPanel.repaint();
        }
    }

    /**
     * Runs on the refreshBuffer thread: it sizes the pane to 800 pixels on the Swing thread,
     * paints it into a base image, then filters that image in 400-row tiles into buffer.
     */
    private void renderBuffer() {

        long start = System.currentTimeMillis();

        BufferedImage text = null;

        // Rendering is skipped when an 800-pixel-wide buffer already exists.
        if (buffer == null || buffer.getWidth() != 800) {

            try {

                ShapeFilter s;
                (s = new ShapeFilter()).setType(ShapeFilter.CIRCLE_UP);
                s.setFactor(0.73f);
                s.setInvert(true);
                s.setMerge(true);

                // boxblur image around the glow
                BoxBlurFilter b;
                (b = new BoxBlurFilter()).setRadius(2);
                // lighting
                LightFilter l;
                (l = new LightFilter()).setBumpHeight(2);
                l.setBumpSoftness(7);
                l.setBumpSource(LightFilter.BUMPS_FROM_IMAGE);
                l.setBumpShape(0);
                LightFilter.DistantLight dl;
                (dl = (LightFilter.DistantLight) l.getLights().get(0)).setColor(0xFF6565F4);
                dl.setAzimuth(2.792527f);
                dl.setElevation(0.2617994f);
                dl.setIntensity(1);
                // glow
                GlowFilter g;
                (g = new GlowFilter()).setAmount(0.1f);
                // shadow
                ShadowFilter shadowFilter;
                (shadowFilter = new ShadowFilter()).setAngle(3.7f);
                shadowFilter.setDistance(30);
                shadowFilter.setOpacity(0.8f);
                shadowFilter.setRadius(10f);
                log.debug("Filter innitialized");

                // Sizing runs on the Swing thread, and invokeAndWait blocks until it is done, so
                // the height read below is already the pane's preferred height.
                SwingUtilities.invokeAndWait(() -> {
                    creditsPane.setSize(800, creditsPane.getPreferredScrollableViewportSize().height);
                    creditsPane.setPreferredSize(creditsPane.getSize());
                });

                // paint the text pane into a base image
                Graphics2D graphics2D = (text = new BufferedImage(800, creditsPane.getHeight(), BufferedImage.TYPE_INT_ARGB)).createGraphics();
                creditsPane.paint(graphics2D);

                log.debug("base image drawn");

                // The buffer is assigned before any tile is drawn, so the scroll timer and
                // BufferView can use it while it is still being filled.
                buffer = new BufferedImage(800, creditsPane.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D bufferGraphics = buffer.createGraphics();

                // The view's preferred size now follows the new buffer, so it is marked for
                // layout.
                bufferView.invalidate();
                log.debug("buffer created");

                // load portions of the image and their glow and paint them to the buffer
                BufferedImage sub;
                int tileTop = 0;

                // The tile count is height / 400 + 1; e.g. height 1000 gives 3 tiles at tops 0,
                // 400 and 800, while 1200 gives 4, the last lying wholly below the image.
                for (int i = text.getHeight() / 400 + 1; i-- > 0; tileTop += 400) {

                    // load portion
                    (graphics2D = (sub = new BufferedImage(800, 400, text.getType())).createGraphics()).setComposite(MiscComposite.getInstance(MiscComposite.BLEND, 1f));
                    // Each tile is copied from the base image into a fresh 800 by 400 image.
                    graphics2D.drawImage(text, 0, 0, 800, 400, 0, tileTop, 800, tileTop + 400, null);
                    // first draw the glow to the subimage
                    graphics2D.setComposite(MiscComposite.getInstance(MiscComposite.HARD_LIGHT, 1f));
                    // The tile is drawn onto itself through the shape filter with hard-light
                    // compositing, then blended with itself through the compound chain, which
                    // applies light, glow, box blur and shadow in that order.
                    graphics2D.drawImage(sub, s, 0, 0);
                    // then draw lighting etc.
                    graphics2D.setComposite(MiscComposite.getInstance(MiscComposite.BLEND, 1f));
                    graphics2D.drawImage(sub, new CompoundFilter(l, new CompoundFilter(g, new CompoundFilter(b, shadowFilter))), 0, 0);

                    // write to buffer
                    bufferGraphics.drawImage(sub, 0, tileTop, 800, tileTop + 400, 0, 0, 800, 400, null);
                    if (log.isDebugEnabled())
                        log.debug(String.format("draw part%d from %d to buffer", text.getHeight() / 400 + 1 - i, text.getHeight() / 400 + 1));
                }

            } catch (InterruptedException ex) {

                // clean interrupt
                log.debug(ex.getMessage(), ex);
                // Restore the interrupted status
                Thread.currentThread().interrupt();

            } catch (InvocationTargetException ex) {
                // A failure in the sizing task is logged, and it happens before buffer is
                // assigned, so nothing scrolls.
                log.debug(ex.getMessage(), ex);
            } finally {
                // The base image is needed only within this call, so its resources are released
                // even after an interrupt or failure.
                if (text != null)
                    text.flush();
            }

            // The view is invalidated again after the loop, or after an interrupt or failed sizing
            // task.
            bufferView.invalidate();

            // The elapsed milliseconds are formatted as a time value; e.g. 3250 is logged as
            // 03,250.
            if (log.isDebugEnabled()) log.debug(String.format("%1$tS,%1$tL", System.currentTimeMillis() - start));
        }
    }

}
