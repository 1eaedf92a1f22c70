/*
 * Hosts the console window. The constructor lays out the title bar, the bottom bar and an image
 * slot, while addFKeyBar, initInput and initConsole build each login's key bar and console pane,
 * which release later removes. Output methods hand their work to the Swing event thread, either
 * queued or waited for, or write to fallbackWriter when useFallback is set. Most methods
 * dereference console or fkeyBar, so initInput (and addFKeyBar for the F-key calls) must have run
 * since the last release.
 */
package com.fenrozo.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DefaultEditorKit.PasteAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.commands.ColorCommand;
import app.network.ServerNetwork;
import app.settings.SettingsManager;
import console.ConsoleKeyHandler;
import storage.UserFileStore;

public class ConsolePanel extends JPanel {
	public static final Logger log = LoggerFactory.getLogger(ConsolePanel.class);

	FKeyBar fkeyBar;

	public ConsolePane console;

	public String userName;

	public transient UserFileStore imageRoot;

	public transient ServerNetwork network;

	public String password;

	public transient OutputStreamWriter fallbackWriter = null;

	/** When set, output is written to fallbackWriter instead of the console pane. */
	public boolean useFallback = false;

	private JLabel imageLabel;

	private JLabel titleLabel;

	public final ScreenManager window;

	public ConsolePanel(ScreenManager window) {
		this.window = window;
		// Each constructed panel registers one more hook, and each hook saves system settings at
		// JVM shutdown.
		Runtime.getRuntime()
				.addShutdownHook(new Thread(SettingsManager::saveSystemSettings, "saveSystemSettings"));
		// A MalformedURLException from any toURL call skips all remaining layout, leaving
		// titleLabel and imageLabel null.
		try {
			ImageIcon stretch = new ImageIcon(new File(SettingsManager.getDir(),
					"data/Images/topstretch.jpg").toURI().toURL());
			ImageIcon barStretch = new ImageIcon(new File(SettingsManager.getDir(), "data/Images/bbar.png").toURI().toURL());
			ImageIcon corner = new ImageIcon(new File(SettingsManager.getDir(),
					"data/Images/topcornerim.jpg").toURI().toURL());
			ImageIcon exit = new ImageIcon(new File(SettingsManager.getDir(), "data/Images/topbb.jpg").toURI().toURL());
			ImageIcon hide = new ImageIcon(new File(SettingsManager.getDir(), "data/Images/tophide.jpg").toURI().toURL());
			ImageLabel stretchLabel = new ImageLabel(stretch);
			ImageLabel barStretchLabel = new ImageLabel(barStretch);
			ImageLabel cornerLabel = new ImageLabel(corner);
			JLabel exitLabel = new JLabel(exit);
			exitLabel.addMouseListener(new ExitMouseListener(this));
			JLabel hideLabel = new JLabel(hide);
			hideLabel.addMouseListener(new HideMouseListener(this));
			titleLabel = new JLabel("Dark Signs J console");
			titleLabel.setForeground(Color.WHITE);
			titleLabel.setFont(Font.decode("Dialog 12"));
			imageLabel = new JLabel();
			setFocusable(false);
			setFocusTraversalKeysEnabled(false);
			// Columns are the corner, a growing title column, then image, hide and exit. Rows are
			// 1 title bar, 3 image, 5 key bar, 6 growing console area and 8 bottom bar, with 5px
			// gaps.
			FormLayout layout = new FormLayout("p,p:g,p,p,p", "p,5px,p,5px,p,p:g,5px,p");
			setLayout(layout);
			CellConstraints cc = new CellConstraints();
			add(cornerLabel, cc.xy(1, 1, "left,top"));
			add(titleLabel, cc.xy(2, 1, "left,center"));
			add(exitLabel, cc.xy(5, 1, "right,center"));
			add(hideLabel, cc.xy(4, 1, "right,center"));
			add(imageLabel, cc.xyw(3, 3, 3, "right,top"));
			// Added last, the stretch labels get the highest child indices, so Swing paints them
			// beneath the title-bar labels sharing their cells.
			add(stretchLabel, cc.xywh(1, 1, 5, 1));
			add(barStretchLabel, cc.xywh(1, 8, 5, 1));
		}
		catch (IOException e) {
			log.debug(e.getMessage(), e);
		}
	}

	/**
	 * Ends a login by persisting network and user settings, clearing the screen, detaching the
	 * scroll pane and key bar, and nulling per-user fields for the next addFKeyBar and initInput.
	 */
	public final void release() {
		network.saveAndRemoveLocal();
		SettingsManager.saveUserSettings();
		console.clearScreen();
		// the next login adds its own key bar and console pane
		remove(SwingUtilities.getAncestorOfClass(JScrollPane.class, console));
		remove(fkeyBar);
		console = null;
		// The timer must stop before the bar is dropped, because its listener reaches the bar
		// through console.fkeyBar, which is null from here on.
		fkeyBar.resizeTimer.stop();
		fkeyBar.resizeTimer = null;
		fkeyBar = null;
		imageRoot = null;
		userName = null;
		password = null;
		network = null;
	}

	/**
	 * Creates the function key bar and adds it below the console image.
	 */
	public final void addFKeyBar() {
		fkeyBar = new FKeyBar(this);
		CellConstraints cc = new CellConstraints();
		// Index 5 puts the bar after the chrome labels; initInput's scroll pane then lands at 6,
		// below it in painting order, so the unfolded bar covers console text.
		add(fkeyBar, cc.xyw(3, 5, 3, "right,top"), 5);
	}

	/** Creates the console pane with its key bindings and its scroll pane. */
	public final void initInput() {
		// The setting is decoded as a number, so the default "0" gives black.
		setBackground(Color.decode(SettingsManager.getUserSetting("ds.console.bgcolor", "0")));
		console = new ConsolePane(this);
		ConsolePane c = console;
		ActionMap map = c.getActionMap();
		map.put("caret_home", new HomeAction(c));
		map.put("caret_end", new CaretEndAction(c));
		map.put("paste", new PasteAction());
		map.put("switch", new SwitchAction(window));
		map.put("stop", new ToolbarAction(window.editorScreen));
		InputMap inputs = new InputMap();
		inputs.put(KeyStroke.getKeyStroke("HOME"), "caret_home");
		inputs.put(KeyStroke.getKeyStroke("END"), "caret_end");
		inputs.put(KeyStroke.getKeyStroke("ctrl E"), "switch");
		inputs.put(KeyStroke.getKeyStroke("ctrl Q"), "stop");
		inputs.put(KeyStroke.getKeyStroke("ctrl C"), "copy");
		inputs.put(KeyStroke.getKeyStroke("ctrl V"), "paste");
		// These parentless maps drop the look-and-feel bindings, so only the six strokes above act
		// as bindings; every other key is handled by the key listener alone.
		c.setInputMap(JComponent.WHEN_FOCUSED, inputs);
		c.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, new ComponentInputMap(c));
		c.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new InputMap());
		c.handler = new ConsoleKeyHandler(c.owner);
		c.addKeyListener(c.handler);
		// The scrollbars are hidden but still exist, so the wheel listener and keyboard actions
		// scroll by setting the vertical bar's value.
		JScrollPane s = new JScrollPane(c,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		s.setBorder(null);
		s.getViewport().setOpaque(false);
		s.setOpaque(false);
		s.getVerticalScrollBar().setUnitIncrement(20);
		ScrollEndAction scrollEnd = new ScrollEndAction();
		s.getActionMap().put("scrollEnd", scrollEnd);
		InputMap scrollMap = new InputMap();
		scrollMap.put(KeyStroke.getKeyStroke("shift UP"), "unitScrollUp");
		scrollMap.put(KeyStroke.getKeyStroke("shift DOWN"), "unitScrollDown");
		scrollMap.put(KeyStroke.getKeyStroke("ctrl UP"), "scrollUp");
		scrollMap.put(KeyStroke.getKeyStroke("ctrl DOWN"), "scrollDown");
		scrollMap.put(KeyStroke.getKeyStroke("HOME"), "scrollHome");
		scrollMap.put(KeyStroke.getKeyStroke("END"), "scrollEnd");
		s.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, scrollMap);
		// With unit scrolling, 3 units at increment 20 move 60 pixels. With block scrolling,
		// rotation -2 gives -2/2 = -1, which moves one ConsolePanel height up.
		s.addMouseWheelListener((MouseWheelEvent e) -> {
			int amount = 0;
			JScrollBar j = s.getVerticalScrollBar();
			switch (e.getScrollType()) {
			case MouseWheelEvent.WHEEL_UNIT_SCROLL:
				amount = e.getUnitsToScroll()
						* j.getUnitIncrement();
				break;
			case MouseWheelEvent.WHEEL_BLOCK_SCROLL:
				amount = getHeight() * (e.getWheelRotation() / Math.abs(e.getWheelRotation()));
				break;
			}
			j.setValue(j.getValue() + amount);
		});
		CellConstraints cc = new CellConstraints();
		add(s, cc.xywh(1, 3, 5, 4), 6);
	}

	public final void setFKey(int fKey, String barText) {
		SwingUtilities.invokeLater(() -> fkeyBar.setFKeyLabel(fKey, barText));
	}

	public final String getFKey(int fkey) {
		return fkeyBar.getFKeyLabel(fkey);
	}

	/**
	 * An empty name clears the image. ImageIO.read returns null for an undecodable file, and that
	 * null is turned into an IOException so both failures print the same error.
	 */
	public final void showImage(String fileName) {
		SwingUtilities.invokeLater(() -> {
			BufferedImage img;
			try {
				if (!fileName.equals("")) {
					img = ImageIO.read(new File(imageRoot.root, fileName));
					if (img != null) {
						ImageIcon icon = new ImageIcon(img);
						imageLabel.setIcon(icon);
					}
					else {
						throw new IOException();
					}
				}
				else {
					imageLabel.setIcon(null);
				}
			}
			catch (IOException e) {
				printError(fileName + " is no valid image");
			}
		});
	}

	/**
	 * Runs on the event thread: ends the output line if needed, appends the prompt, resets input
	 * state and restores the "_" cursor glyph.
	 */
	public final void newLine() {
		SwingUtilities.invokeLater(() -> {
			ConsolePane cPane = console;
			Document d = cPane.getDocument();
			try {
				// The check is skipped at offset 0 because there is no character before the caret.
				if (cPane.docCaret != 0) {
					if (!d.getText(cPane.docCaret - 1, 1).equals("\n")) {
						cPane.insertChar('\n');
					}
				}
				d.insertString(d.getLength(), cPane.getPrompt(), ConsolePane.textAttributes);
				cPane.moveCursor(d.getLength() - 1);
				cPane.inputContent.remove(0, cPane.inputContent.length() - 1);
				cPane.inputPos = 0;
				// lineStart becomes the offset after the last newline before the caret; for "ok\n>
				// " with the caret at 5, that is 2 + 1 = 3.
				cPane.lineStart = d.getText(d.getStartPosition().getOffset(), cPane.docCaret)
						.lastIndexOf('\n') + 1;
				try {
					if (!cPane.cursorVisible) {
						cPane.cursorVisible = true;
						cPane.getDocument().insertString(++cPane.docCaret, "_",
								ConsolePane.textAttributes);
					}
				}
				catch (BadLocationException e) {
					ConsolePane.log.debug(e.getMessage(), e);
				}
			}
			catch (BadLocationException e) {
				ConsolePane.log.debug(e.getMessage(), e);
			}
		});
	}

	public final void setBold(boolean bold) {
		SwingUtilities.invokeLater(() -> ConsolePane.setBold(bold));
	}

	public final void setItalic(boolean italic) {
		SwingUtilities.invokeLater(() -> ConsolePane.setItalic(italic));
	}

	public final void setConsoleFont(Font f) {
		SwingUtilities.invokeLater(() -> ConsolePane.applyFont(f));
	}

	/**
	 * Waits while the event thread removes text from the start of the line holding lineStart to
	 * the document end, then appends input. For "a\nb\n> x" with lineStart 4, "> x" is replaced.
	 * It must not be called on the event thread.
	 */
	public final void replaceInputLine(String input) {
		if (!useFallback) {
			try {
				SwingUtilities.invokeAndWait(() -> {
					ConsolePane c = console;
					try {
						Document d = c.getDocument();
						int start = d.getText(d.getStartPosition().getOffset(), c.lineStart)
								.lastIndexOf('\n') + 1;
						c.moveCursor(start);
						d.remove(start, d.getLength() - start);
						c.appendOutput(input);
					}
					catch (BadLocationException e) {
						ConsolePane.log.debug(e.getMessage(), e);
					}
				});
			}
			catch (InterruptedException | InvocationTargetException e) {
				Thread.currentThread().interrupt();
			}
		}
		else {
			try {
				fallbackWriter.write(input + "\n");
			}
			catch (IOException e) {
				log.debug(e.getMessage(), e);
			}
		}
	}

	public final void println(String output) {
		if (!useFallback && SwingUtilities.isEventDispatchThread()) {
			// On the event thread the line is queued behind the colour changes, like other output.
			SwingUtilities.invokeLater(() -> console.appendLine(output));
		}
		else if (!useFallback) {
			// Off the event thread the caller waits, so the line comes after any colour tasks
			// queued before it.
			try {
				SwingUtilities.invokeAndWait(() -> console.appendLine(output));
			}
			catch (InterruptedException | InvocationTargetException e) {
				Thread.currentThread().interrupt();
			}
		}
		else {
			try {
				fallbackWriter.write(output + "\n");
			}
			catch (IOException e) {
				log.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * Each character gets its own invokeAndWait with the sleep inside the task, so 5 characters at
	 * 50 ms hold the caller at least 250 ms. It must not run on the event thread.
	 */
	public final void typeText(int msDelay, String input) {
		if (!useFallback) {
			try {
				SwingUtilities.invokeAndWait(() -> console.insertChar('\n'));
				for (char c : input.toCharArray()) {
					SwingUtilities.invokeAndWait(() -> {
						console.insertChar(c);
						try {
							Thread.sleep(msDelay);
						}
						catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					});
				}
			}
			catch (InterruptedException | InvocationTargetException e) {
				Thread.currentThread().interrupt();
			}
		}
		else {
			try {
				fallbackWriter.write(input + "\n");
			}
			catch (IOException e) {
				log.debug(e.getMessage(), e);
			}
		}
	}

	/** Gives the console its prompt back after the editor's test run. */
	public final void onTestFinished() {
		newLine();
	}

	/**
	 * The screen and history are cleared before the startup script runs, and the image and prompt
	 * tasks are queued after it.
	 */
	public final void initConsole() {
		console.clearScreen();
		console.clearHistory();
		console.handler.runScript("run /system/startup.script");
		showImage(SettingsManager.getUserSetting("ds.console.image", "/home/images/ds6.png"));
		newLine();
	}

	public final void setTextColor(Color c) {
		SwingUtilities.invokeLater(() -> ConsolePane.setTextColor(c));
	}

	public final void setBackgroundColor(Color c) {
		// The console's background changes later on the event thread; the panel's changes at once.
		SwingUtilities.invokeLater(() -> console.setBackground(c));
		setBackground(c);
	}

	public final void setTitle(String newTitle) {
		SwingUtilities.invokeLater(() -> titleLabel.setText(newTitle));
	}

	/**
	 * The colour changes are queued tasks and println queues or waits behind them, so the message
	 * is drawn in the error colour before the foreground read here is restored.
	 */
	public final void printError(String errorMessage) {
		Color standardColor = console.getForeground();
		Color errorColor = ColorCommand.parseColor("error");
		setTextColor(errorColor);
		println(errorMessage);
		setTextColor(standardColor);
	}

	public final void printInfo(String infoMessage) {
		Color standardColor = console.getForeground();
		Color infoColor = ColorCommand.parseColor("info");
		setTextColor(infoColor);
		println(infoMessage);
		setTextColor(standardColor);
	}

	/**
	 * Needs initInput to have run, since focus goes to the console pane.
	 */
	@Override
	public boolean requestFocusInWindow() {
		return console.requestFocusInWindow();
	}

	public final void setPrompt(String directory) {
		console.directory = directory;
	}

	public final void appendInput(String input) {
		SwingUtilities.invokeLater(() -> console.appendOutput(input));
	}

	public final void typeChar(char c) {
		SwingUtilities.invokeLater(() -> console.typeChar(c));
	}

	public final void printRaw(String output) {
		SwingUtilities.invokeLater(() -> console.typeText(output));
	}

	public final void deleteChar() {
		SwingUtilities.invokeLater(() -> console.deleteForward());
	}

	public final void backspace() {
		SwingUtilities.invokeLater(() -> console.deleteBackward());
	}

	public final void clearLine() {
		SwingUtilities.invokeLater(() -> console.clearInput());
	}

	public final String getLine(int offsetIndex) {
		return console.browseHistory(offsetIndex);
	}
}
