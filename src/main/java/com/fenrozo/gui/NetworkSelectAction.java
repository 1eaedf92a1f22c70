/*
 * Menu action that switches the viewer to one profile's network. It writes the profile name into
 * the shared text, clears and rebuilds the graph, and packs the frame. Then it moves and scales
 * the layout so the whole layout model is centered and fits the container. The steps must run in
 * this order: the view reads the text when it builds, and the centering needs the sizes produced
 * by pack.
 */
package com.fenrozo.gui;

import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.transform.MutableTransformer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

final class NetworkSelectAction extends AbstractAction {

    private StringBuilder selectionText;
    private NetworkGraphPanel view;
    private JFrame frame;

    NetworkSelectAction(String profileName, StringBuilder text,
            NetworkGraphPanel view, JFrame owningFrame) {
        super(profileName);
        this.selectionText = text;
        this.view = view;
        this.frame = owningFrame;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // For a menu item created from this action, the action command is the action's name, which
        // is the profile folder name.
        selectionText.replace(0, selectionText.length(), e.getActionCommand());
        // Clearing first removes the old viewer; in ClearableGraphFrame it also drops the cached
        // network, so buildGraph loads the new one.
        this.view.clearGraph();
        // Sizes the view to the frame's content area so that pack does not shrink it.
        this.view.setPreferredSize(this.frame.getContentPane().getSize());
        this.view.buildGraph();
        this.frame.pack();
        {
            Dimension d = this.view.mapContainer.getSize();

            // center the graph
            MutableTransformer layout = this.view.viewer.getRenderContext()
                    .getMultiLayerTransformer().getTransformer(MultiLayerTransformer.Layer.LAYOUT);

            // Example: a container 1250 wide with a 2500-wide layout gives dx = (1250 − 2500) / 2
            // = −625.
            float dx = (d.width - this.view.viewer.getModel().getLayoutModel().getWidth()) / 2f;
            float dy = (d.height - this.view.viewer.getModel().getLayoutModel().getHeight()) / 2f;
            layout.translate(dx, dy);

            // Multiplying by 1f forces float division. Example: a 1250×1000 container gives x =
            // 0.5 and y ≈ 0.67, so scale = 0.5 and the whole layout fits the tighter side.
            float x = 1f * d.width / this.view.viewer.getModel().getLayoutModel().getWidth();
            float y = 1f * d.height / this.view.viewer.getModel().getLayoutModel().getHeight();

            float scale = Math.min(x, y);
            // Scales about the viewer's center, so the centered layout stays centered.
            this.view.scalingControl.scale(this.view.viewer, scale, this.view.viewer.getCenter());
        }
    }

}
