/*
 * Reacts when the credits panel's top-level window is resized: both fillers take the window's
 * size, and the scroll timer's delay is scaled to the window height.
 */
package com.fenrozo.gui;

import java.awt.Dimension;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

final class FrameResizeListener extends HierarchyBoundsAdapter {

    private CreditsPanel panel;

    FrameResizeListener(CreditsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void ancestorResized(HierarchyEvent hierarchyEvent) {

        // Resizes of other ancestors are ignored, so only the window size drives the layout.
        if (hierarchyEvent.getChanged().equals(panel.getTopLevelAncestor())) {

            final Dimension parentSize = new Dimension(hierarchyEvent.getChanged().getSize());

            if (CreditsPanel.log.isDebugEnabled()) {
                CreditsPanel.log.debug("Frame\t{}", parentSize);
            }
            // Setting the minimum, preferred and maximum sizes to the window size leaves a
            // window-high gap above and below the credits.
            panel.topFiller.changeShape(parentSize, parentSize, parentSize);
            panel.bottomFiller.changeShape(parentSize, parentSize, parentSize);

            if (panel.scrollTimer != null) {
                // The delay is 1000 / (5% of height) ms; e.g. 800 pixels gives 1000 / 40 = 25 ms,
                // and a height under 20 makes the divisor zero and throws.
                panel.scrollTimer.setDelay(1000 / (int) (parentSize.getHeight() * 0.05D));
            }

            if (CreditsPanel.log.isDebugEnabled()) {
                CreditsPanel.log.debug("fillerTop\t{}\ncreditsTextPane\t{}\nfillerBottom\t{}\ncreditsPanel\t{}\nscrollPane\t{}",
                        panel.topFiller.getSize(), panel.creditsPane.getSize(), panel.bottomFiller.getSize(), panel.creditsPanel.getSize(), panel.scrollPane.getSize());
            }
        }
    }
}
