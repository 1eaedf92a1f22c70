/*
 * One reused JLabel that JUNG asks to configure and paint for each node label, rather than a
 * component in the tree. Each call resets its font, colours, text and border: selected nodes show
 * the label plus one line per open port with its service, and others show the plain label. Layout,
 * repaint and most property-change calls are emptied, so this reconfiguring sets off no Swing
 * updates; only text changes still fire.
 */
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
final class PortLabelRenderer extends JLabel implements NodeLabelRenderer, Serializable {

	/**
	 * Both colours are semi-transparent, with alpha 128 and 160 out of 255.
	 */
	private Color defaultBackground, highlightBackground;
	private transient Border border;

	PortLabelRenderer () {

		defaultBackground = new Color(32, 80, 160, 128);
		highlightBackground = new Color(16, 144, 32, 160);
		border = new LineBorder(Color.decode("0x309090"), 1, true);

		setOpaque(true);
		// This square border is replaced by the rounded border field on every render call.
		setBorder(new LineBorder(Color.decode("0x309090"), 1));
	} // ctor


	/**
	 * Configures the node label renderer component as follows: sets its icon;
	 * sets its font; and sets its colors.
	 */
	@Override
	public <N> Component getNodeLabelRendererComponent(
			JComponent vv,
			Object value,
			Font font,
			boolean isSelected,
			N vertex
	) {

		if (font != null) {
			setFont(font);
		} else {
			setFont(vv.getFont());
		}

		if (isSelected) {
			setForeground(Color.decode("0x00DFFF"));
			setBackground(highlightBackground);

			StringBuilder sb = new StringBuilder("<html>" + value + "<br/>");
			// Assumes every vertex is a Server; any other type throws ClassCastException.
			Server s = (Server) vertex;

			if (s.getPortNumbers().length == 0) {
				sb.append("&lt;no open port&gt;");
			} else {
				for (Integer i : s.getPortNumbers()) {
					// Right-aligned in four places: port 80 gives "  80: " and 8080 gives " 8080:
					// " because of the space flag.
					sb.append(String.format("% 4d: %s", i, s.getService(i))).append("<br/>");
				} // for
			} // else
			sb.append("</html>");
			setText(sb.toString());

		} else {

			setForeground(Color.decode("0x20A0C0"));
			setBackground(defaultBackground);
			setText("<html>" + value + "</html>");

		} // else

		setIcon(null);
		setBorder(border);
		return this;
	} // getNodeLabelRendererComponent



	@Override
	public boolean isOpaque() {
		Color back = getBackground();
		Component p = getParent();

		if (p != null) {
			p = p.getParent();
		}
		// When the background equals an opaque grandparent's background, the label reports itself
		// non-opaque and its fill is skipped.
		boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque();
		return !colorMatch && super.isOpaque();
	} // isOpaque



	@Override
	public void validate() {
	}



	@Override
	public void revalidate() {
	}



	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
	}



	@Override
	public void repaint(Rectangle r) {
	}



	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if ("text".equals(propertyName)) {
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}



	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}

} // class PortLabelRenderer
