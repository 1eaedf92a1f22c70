/*
 * Action that reformats the editor's script: the text is parsed into an execution context and
 * replaced by the formatted form of the parse result.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import lex.ExecutionContext;
import lex.SyntaxException;
import lex.TokenCharStream;

final class FormatAction extends AbstractAction {

    private MainPanel frame;
    private ScriptTab editor;

    FormatAction(ScriptTab editor, MainPanel frame) {
        this.editor = editor;
        this.frame = frame;
    }
    @Override
    public final void actionPerformed(ActionEvent e) {

        //noinspection Duplicates
        try (BufferedReader reader = new BufferedReader(new StringReader(editor.input.getText()))) {
            ExecutionContext c;
            (c = new ExecutionContext(
                    new TokenCharStream(reader)))
                    .parse();
            // The text is replaced only after a successful parse; on a syntax or read error, the
            // script stays unchanged.
            editor.input.setText(c.getResult().format());

        } catch (SyntaxException | IOException ex) {

            ScriptTab.log.warn(ex.getMessage(), ex);
            // The error is logged through the tab's logger and shown on the track panel later, on
            // the Swing thread.
            SwingUtilities.invokeLater(() -> frame.trackPanel.showError(ex.getMessage()));
        }
    }
}
