/*
 * Closes the given credits panel on any mouse press, without waiting for the button release or a
 * full click.
 */
package com.fenrozo.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CloseOnClickListener extends MouseAdapter
{
    private CreditsPanel credits;

    CloseOnClickListener(CreditsPanel c)
    {
        this.credits = c;
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
        credits.close();
    }
}
