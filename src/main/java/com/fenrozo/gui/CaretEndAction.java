package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * an action that moves the input cursor to the end of the input line
 */
final class CaretEndAction extends AbstractAction {
    // the console
    private ConsolePane console;

    CaretEndAction(ConsolePane console) {
        super();
        this.console = console;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // setInputCursor clamps the offset to the typed length, so the cursor lands after the
        // last typed character.
        console.setInputCursor(console.inputContent.length());
    }
}
