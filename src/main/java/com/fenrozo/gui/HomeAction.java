package com.fenrozo.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * an action that moves the input cursor to the start of the input line
 */
final class HomeAction extends AbstractAction {
    // == fields ==============================================

    // the console
    private ConsolePane console;

    // == constructor =========================================

    /**
     * constructor: sets the console the action works on
     */
    HomeAction(ConsolePane console) {
        super();
        this.console = console;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // setInputCursor shifts docCaret by the same amount as inputPos, so the cursor lands on
        // the first typed character, just after the prompt.
        console.setInputCursor(0);
    }
}
