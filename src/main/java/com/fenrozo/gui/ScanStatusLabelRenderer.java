package com.fenrozo.gui;

import edu.uci.ics.jung.visualization.renderers.NodeLabelRenderer;

import app.network.Server;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

// replacment for default defaultNodeLabelRenderer
final class ScanStatusLabelRenderer extends JLabel implements NodeLabelRenderer, Serializable {

	private Color defaultBackground, highlightBackground;
	private Border border;

	public ScanStatusLabelRenderer () {

		// Alpha 128 and 160 of 255 make both label backgrounds partly translucent.
		defaultBackground = new Color(32, 80, 160, 128);
		highlightBackground = new Color(16, 144, 32, 160);
		border = new LineBorder(Color.decode("0x309090"), 1, true);

		setOpaque(true);
		setBorder(border);
	}



	public final void setForeground (Color fg) {
		super.setForeground(fg);
	}



	public final void setBackground (Color bg) {
		super.setBackground(bg);
	}



	public final void updateUI () {
		super.updateUI();
		// Colors are cleared after a look-and-feel change until the next render sets them.
		setForeground(null);
		setBackground(null);
	}



	/**
	 * Configures the node label renderer component as follows: sets its icon;
	 * sets its font; and sets its colors.
	 */
	@Override
	public <N> Component getNodeLabelRendererComponent (
			JComponent vv,
			Object value,
			Font font,
			boolean isSelected,
			N vertex
	) {

		// With no font given, the viewer's font is used, so vv must then be non-null.
		if (font != null) {
			setFont(font);
		} else {
			setFont(vv.getFont());
		}

		if (isSelected) {
			setForeground(Color.decode("0x00DFFF"));
			setBackground(highlightBackground);

			StringBuilder sb = new StringBuilder("<html>" + value + "<br/>");
			// Every vertex is assumed to be a Server; another vertex type throws
			// ClassCastException once selected.
			Server s = (Server) vertex;

			// Port details show only for port-scanned servers; others get a placeholder line.
			if (s.portScanned) {
				if (s.getPortNumbers().length == 0) {
					sb.append("&lt;no open port&gt;");
				} else {
					for (Integer i : s.getPortNumbers()) {
						// "% 4d" pads to width 4 with a leading sign space, e.g. 80 becomes "
						// 80".
						sb.append(String.format("% 4d: %s", i, s.getService(i))).append("<br/>");
					} // for
				} // else
			} else {
				sb.append("&raquo; not scanned yet &laquo;");
			} // else

			sb.append("</html>");
			setText(sb.toString());

		} else {

			setForeground(Color.decode("0x20A0C0"));
			setBackground(defaultBackground);
			setText("<html>" + value + "</html>");

		} // else

		// One label instance serves every node, so every property is set again on each call.
		setIcon(null);
		setBorder(border);
		return this;
	} // getNodeLabelRendererComponent





	/**
	 * Skips painting its own background when it equals the opaque grandparent's background.
	 */
	public boolean isOpaque () {
		Color back = getBackground();
		Component p = getParent();

		if (p != null) {
			p = p.getParent();
		}
		boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque();
		return !colorMatch && super.isOpaque();
	} // isOpaque







	/**
	 * Overridden for performance reasons.
	 */
	public void validate () {
	}



	/**
	 * Overridden for performance reasons.
	 */
	public void revalidate () {
	}



	/**
	 * Overridden for performance reasons.
	 */
	public void repaint (long tm, int x, int y, int width, int height) {
	}



	/**
	 * Overridden for performance reasons.
	 */
	public void repaint (Rectangle r) {
	}



	/**
	 * Overridden for performance reasons.
	 */
	protected void firePropertyChange (String propertyName, Object oldValue, Object newValue) {
		// Strings get interned...
		if (propertyName == "text") {
			// Only text changes reach listeners, because the label UI rebuilds its HTML view from
			// them.
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}



	/**
	 * Overridden for performance reasons.
	 */
	public void firePropertyChange (String propertyName, boolean oldValue, boolean newValue) {
	}

} // class ScanStatusLabelRenderer
