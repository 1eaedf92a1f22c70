/*
 * Paints only the visible slice of the credits panel's pre-rendered buffer image, passing it
 * through the panel's shared gradient filter. Its size follows the buffer, so the layout centres a
 * view exactly as large as the rendered credits. Each paint reads the panel's scroll position and
 * top filler height, and moves the filter's points to match.
 */
package com.fenrozo.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

final class BufferView extends JComponent {

    private CreditsPanel panel;

    BufferView(CreditsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final Dimension getSize() {
        // Until the render thread assigns the buffer, the view reports a 0 by 0 size.
        return panel.buffer == null ? new Dimension(0, 0) : new Dimension(panel.buffer.getWidth(), panel.buffer.getHeight());
    }

    @Override
    public final Dimension getSize(Dimension dimension) {
        dimension.setSize(panel.buffer.getWidth(), panel.buffer.getHeight());
        return dimension;
    }

    @Override
    public final Dimension getPreferredSize() {
        return getSize();
    }

    @Override
    protected final void paintComponent(Graphics g) {

        Rectangle visible;
        // The visible rows are shifted up by the top filler's height into buffer coordinates and
        // clamped to the buffer; e.g. visible.y 300, height 800 and a 1000-high filler give rows 0
        // to 100.
        final int x1 = (visible = panel.creditsPanel.getVisibleRect()).x;
        final int x2 = panel.buffer.getWidth();
        final int y1 = Math.max(0, visible.y - panel.topFiller.getHeight());
        final int y2 = Math.min(panel.buffer.getHeight(), Math.max(0, visible.y + visible.height - panel.topFiller.getHeight()));

        Graphics2D gfx = (Graphics2D) g;

        // The gradient moves with the scroll position, but the offset is capped at zero, so once
        // the filler has scrolled past, it runs from 0 to the visible height.
        panel.gradientFilter.getPoint1().y = Math.min(0, visible.y - panel.topFiller.getHeight());
        panel.gradientFilter.getPoint2().y = Math.min(0, visible.y - panel.topFiller.getHeight()) + visible.height;

        BufferedImage img = panel.buffer.getSubimage(x1, y1, x2 - x1, y2 - y1);

        gfx.drawImage(img, panel.gradientFilter, x1, y1);
    }
}
