package com.fenrozo.gui;

import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.VisualizationServer;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;

/**
 * Background image painter used for the graph screen.
 *
 */
final class ImageBackgroundPainter implements VisualizationServer.Paintable {
    private VisualizationViewer<?, ?> viewer;
    private ImageIcon image;

    
    /**
     * Initialized with reference to the viewer that uses this painter.
     * 
     * @param viewer the graph viewer this painter is installed in
     * @param image the background image
     */
    ImageBackgroundPainter( VisualizationViewer<?, ?> viewer, ImageIcon image) {
        this.viewer = viewer;
        this.image = image;
    }


    /**
     * Draws the background image.
     */
    public final void paint( Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform old_xform = g2d.getTransform();
        // Device, view, then layout transforms are chained, so the image is drawn in layout
        // coordinates and pans and zooms with the nodes.
        AffineTransform lat = viewer.getRenderContext().getMultiLayerTransformer().getTransformer( MultiLayerTransformer.Layer.LAYOUT).getTransform();
        AffineTransform vat = viewer.getRenderContext().getMultiLayerTransformer().getTransformer( MultiLayerTransformer.Layer.VIEW).getTransform();
        AffineTransform at = new AffineTransform();
        at.concatenate( g2d.getTransform());
        at.concatenate( vat);
        at.concatenate( lat);
        g2d.setTransform( at);
        // The image sits at the layout origin at its natural pixel size.
        g.drawImage( image.getImage(), 0, 0, image.getIconWidth(), image.getIconHeight(), viewer);
        // Restored so that later painting is not drawn with the layout transform.
        g2d.setTransform( old_xform);
    }


    /**
     * Reports false, as paint applies the layout and view transforms itself.
     */
    public final boolean useTransform() {
        // False, since paint already applies the view and layout transforms itself.
        return false;
    }
    
}  // ImageBackgroundPainter
