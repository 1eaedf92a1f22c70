/*
 * Draws a background image under the graph in layout coordinates, so it pans and zooms together
 * with the nodes. It is registered as a pre-render paintable. Each paint builds the full
 * device-to-layout transform itself, draws the image, then restores the previous transform.
 */
package com.fenrozo.gui;

import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.VisualizationServer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;

final class BackgroundPainter implements VisualizationServer.Paintable {

    private ImageIcon background;

    private GraphFrame panel;

    BackgroundPainter(GraphFrame comp, ImageIcon bkgrnd) {
        this.panel = comp;
        this.background = bkgrnd;
    }

    @Override
    public final void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Saved so the graph drawn after this paintable is not affected by the transform set
        // below.
        AffineTransform oldXform = g2d.getTransform();

        AffineTransform lat = ((GraphFrame) panel).viewer.getRenderContext().getMultiLayerTransformer().getTransformer(MultiLayerTransformer.Layer.LAYOUT).getTransform();

        AffineTransform vat = ((GraphFrame) panel).viewer.getRenderContext().getMultiLayerTransformer().getTransformer(MultiLayerTransformer.Layer.VIEW).getTransform();

        AffineTransform transformer = new AffineTransform();
        // concatenate applies the last added transform first: a point goes through the layout
        // transform, then the view transform, then the device transform.
        transformer.concatenate(g2d.getTransform());
        transformer.concatenate(vat);
        transformer.concatenate(lat);
        g2d.setTransform(transformer);

        // The image's top-left corner sits at layout point (0,0) at its natural size. The viewer
        // is the image observer, so it repaints once the image has loaded.
        g.drawImage(background.getImage(), 0, 0, background.getIconWidth(), background.getIconHeight(), ((GraphFrame) panel).viewer);

        g2d.setTransform(oldXform);
    }

    @Override
    public final boolean useTransform() {
        return false;
    }
}
