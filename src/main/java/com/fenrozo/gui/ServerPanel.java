package com.fenrozo.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsManager;

/**
 * The script editor screen: a title line naming the file above the script text. Its test runs
 * go through the console, and controller switches between the two.
 */
public class ServerPanel extends JPanel {
	static final Logger log = LoggerFactory.getLogger(ServerPanel.class);

	/** The title line: the file's name and the editor's keys. */
	private static final String TITLE = "Dark Signs J Editor      [File - %s]      [CTRL+E - Switch]"
			+ "  [CTRL+F - Format]  [CTRL+T - Test]  [CTRL+Q - Stop]";

	final ScreenManager controller;

	final JTextArea textArea;

	private final JLabel titleLabel;

	/** The file being edited, null until openFile. */
	File file;

	/** The running test, started by RunTestScriptAction. */
	Thread testThread;

	/** Set while a test is cancelled, so it does not return to the editor. */
	boolean stopRequested = false;

	public ServerPanel(ScreenManager controller) {
		this.controller = controller;
		setBackground(Color.BLACK);
		titleLabel = new JLabel(String.format(TITLE, "none"));
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setFont(Font.decode("Dialog 12"));
		textArea = new JTextArea();
		textArea.setBackground(Color.BLACK);
		textArea.setForeground(Color.WHITE);
		textArea.setCaretColor(Color.WHITE);
		textArea.setFont(Font.decode(SettingsManager.getUserSetting("ds.console.font", "DialogInput 12")));
		textArea.getActionMap().put("switch", new SwitchAction(controller));
		textArea.getActionMap().put("format", new FormatScriptAction(this, controller));
		textArea.getActionMap().put("test", new RunTestScriptAction(this, controller));
		textArea.getActionMap().put("stop", new ToolbarAction(this));
		InputMap inputs = textArea.getInputMap(JComponent.WHEN_FOCUSED);
		inputs.put(KeyStroke.getKeyStroke("ctrl E"), "switch");
		inputs.put(KeyStroke.getKeyStroke("ctrl F"), "format");
		inputs.put(KeyStroke.getKeyStroke("ctrl T"), "test");
		inputs.put(KeyStroke.getKeyStroke("ctrl Q"), "stop");
		JScrollPane s = new JScrollPane(textArea);
		s.setBorder(null);
		s.getViewport().setBackground(Color.BLACK);
		// Rows are the title line, a gap and the text, which takes the rest.
		setLayout(new FormLayout("f:0dlu:g", "p,5px,f:0dlu:g"));
		CellConstraints cc = new CellConstraints();
		add(titleLabel, cc.xy(1, 1, "left,center"));
		add(s, cc.xy(1, 3));
	}

	/**
	 * Shows the file's text, or an empty text for a file that does not exist yet.
	 */
	public final void openFile(File f) {
		file = f;
		titleLabel.setText(String.format(TITLE, f.getName()));
		textArea.setFont(Font.decode(SettingsManager.getUserSetting("ds.console.font", "DialogInput 12")));
		try {
			textArea.setText(f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "");
		}
		catch (IOException e) {
			log.debug(e.getMessage(), e);
		}
	}

	/**
	 * Writes the text to the file, which makes a new file, when the editor hands the screen back
	 * to the console.
	 */
	final void saveFile() {
		if (file == null) {
			return;
		}
		try {
			Files.write(file.toPath(), textArea.getText().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			log.warn(e.getMessage(), e);
			controller.consoleScreen.printError("could not write " + file.getName());
		}
	}

	/**
	 * Stops the script of a running test in the console.
	 */
	public final void stopScript() {
		if (testThread != null && testThread.isAlive()) {
			controller.consoleScreen.console.handler.stopScript();
			testThread.interrupt();
		}
	}

	@Override
	public boolean requestFocusInWindow() {
		return textArea.requestFocusInWindow();
	}
}
