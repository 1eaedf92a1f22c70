/*
 * Reformats the script in the editor's text area. The current text is read through a buffered
 * reader wrapped in a script reader, then parsed. The text rendered from the parser's root
 * replaces what was there.
 */
package com.fenrozo.gui;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import app.lexer.ParseException;
import app.lexer.ScriptReader;
import app.lexer.TemplateParser;

final class FormatScriptAction extends AbstractAction
{
    private ScreenManager frame;
    private ServerPanel editor;

    FormatScriptAction(ServerPanel editor, ScreenManager frame)
    {
        this.editor = editor;
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Try-with-resources closes the reader whether parsing succeeds or throws.
        try (BufferedReader reader=
                new BufferedReader(new StringReader(editor.textArea.getText())))
        {
            TemplateParser parser = new TemplateParser(new ScriptReader(reader));
            parser.parseScript();
            // The root is read only after parseScript returns, so the text is replaced only when
            // the whole script parsed.
            editor.textArea.setText(parser.getRoot().render());
        }
        catch (ParseException | IOException ie)
        {
            // On a parse failure the text stays as it was and the message is shown on the console
            // screen through the event queue.
            ServerPanel.log.warn(ie.getMessage(), ie);
            SwingUtilities.invokeLater(() -> frame.consoleScreen.printError(ie.getMessage()));
        }
    }
}
