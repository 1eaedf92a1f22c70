/*
 * Side panel listing twelve "Fn - text" rows, whose texts persist in user settings ds.console.f1
 * to f12 and show "EMPTY" when unset. Collapsed, it reports a preferred width of 28; the hover
 * listener flips collapsed and starts resizeTimer. Each timer tick moves the left edge toward the
 * preferred width until they match. setFKeyLabel restarts the animation too, and
 * ConsolePanel.release stops the timer.
 */
package com.fenrozo.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import app.settings.SettingsManager;

final class FKeyBar extends JPanel {
	Timer resizeTimer;
	boolean collapsed = true;
	private final ArrayList<JLabel> labels = new ArrayList<>(12);
	private ConsolePanel console;
	private Dimension cachedSize;

	/**
	 * Creates a JPanel that first shows a vertical bar but can unfold to a 3x12
	 * grid of control fkeys
	 *
	 * @param c ConsolePanel instance to embed and control
	 */
	FKeyBar(ConsolePanel c) {
		console = c;
		// About 24 ticks a second. Each tick moves the left edge a quarter of (parent width -
		// preferred width - x), at least 1px, keeping the right edge fixed; parent 800, preferred
		// 300, x 600 gives -25, so x becomes 575.
		resizeTimer = new Timer(41, (ActionEvent e) -> {
			int modifier = 0;
			if (getWidth() < getPreferredSize().width) {
				modifier = Math.min(-1, (getParent().getWidth() -
						getPreferredSize().width - getX()) / 4);
			}
			else if (getWidth() > getPreferredSize().width) {
				modifier = Math.max(1, (getParent().getWidth() -
						getPreferredSize().width - getX()) / 4);
			}
			console.fkeyBar.setBounds(getX() + modifier, getY(), getWidth() - modifier, getHeight());
			invalidate();
			labels.forEach((jLabel) -> jLabel.setSize(jLabel.getPreferredSize()));
			if (getWidth() == getPreferredSize().width) {
				resizeTimer.stop();
			}
		});
		setBackground(Color.DARK_GRAY);
		setBorder(new LineBorder(Color.LIGHT_GRAY));
		FormLayout layout = new FormLayout("2dlu,p,2dlu,p,2dlu,p,2dlu", "p,p,p,p,p,p,p,p,p,p,p,p");
		setLayout(layout);
		CellConstraints cc = new CellConstraints();
		Font font = Font.decode("Arial-BOLD-10");
		for (int i = 1; i <= 12; i++) {
			JLabel label = new JLabel("F" + i);
			label.setForeground(Color.WHITE);
			label.setFont(font);
			label.setOpaque(false);
			JLabel dashLabel = new JLabel("-");
			dashLabel.setForeground(Color.WHITE);
			dashLabel.setFont(font);
			dashLabel.setOpaque(false);
			JLabel textLabel = new JLabel(
					SettingsManager.getUserSetting("ds.console.f" + i,
							"EMPTY"));
			textLabel.setForeground(Color.WHITE);
			textLabel.setFont(font);
			textLabel.setOpaque(false);
			labels.add(i - 1, textLabel);
			String align = "left, center";
			add(label, cc.xy(2, i, align));
			add(dashLabel, cc.xy(4, i, align));
			add(textLabel, cc.xy(6, i, align));
		}
		addMouseListener(new FKeyHoverListener(this));
	}

	/**
	 * Height comes from the layout; only the width is clamped to 28 while collapsed.
	 */
	@Override
	public final Dimension getPreferredSize() {
		cachedSize = super.getPreferredSize();
		if (collapsed) {
			Dimension collapsedSize = new Dimension(cachedSize);
			collapsedSize.width = 28;
			return collapsedSize;
		}
		else {
			return cachedSize;
		}
	}

	@Override
	public final void setPreferredSize(Dimension d) {
		cachedSize = d;
		super.setPreferredSize(d);
	}

	/**
	 * Empty text is stored as "EMPTY" on both the label and the setting, and getFKeyLabel maps it
	 * back to "". A label literally set to "EMPTY" therefore also reads as "".
	 */
	final void setFKeyLabel(int key, String text) {
		if (key > 0 && key <= 12) {
			if (text.equals("")) {
				text = "EMPTY";
			}
			labels.get(key - 1).setText(text);
			labels.get(key - 1).setSize(labels.get(key - 1).getPreferredSize());
			SettingsManager.setUserSetting("ds.console.f" + key, text);
			if (!resizeTimer.isRunning()) {
				resizeTimer.start();
			}
		}
		else {
			throw new IllegalArgumentException("Invalid FKey: " + key);
		}
	}

	final String getFKeyLabel(int key) {
		if (key > 0 && key <= 12) {
			if (labels.get(key - 1).getText().equals("EMPTY")) {
				return "";
			}
			return labels.get(key - 1).getText();
		}
		else {
			throw new IllegalArgumentException("Invalid FKey: " + key);
		}
	}
}
