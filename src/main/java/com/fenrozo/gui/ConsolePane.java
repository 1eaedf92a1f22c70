/*
 * Implements a terminal-style console on a Swing text pane where output and the editable input
 * line share one document. The typed input is also kept in inputContent, so that inputPos (offset
 * in the input) and docCaret (offset in the document) move together as text is typed, deleted or
 * the cursor moves. All text is inserted with the static textAttributes, so font and colour
 * changes made through the static setters apply to every later insert in every instance. When
 * cursorVisible is set, a '_' character sits in the document at docCaret; moveCursor and
 * hideCursor remove and reinsert it, and deleteForward offsets around it. Committed lines go into
 * a newest-first history without duplicates that historyIndex walks through. complete() offers
 * tab-style completion of server names, variables, file paths and command names, listing several
 * matches before reprinting the prompt.
 */
package com.fenrozo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StringContent;
import javax.swing.text.StyleConstants;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.commands.BaseCommand;
import app.commands.ScriptCommand;
import app.commands.ColorCommand;
import app.commands.CommandRegistry;
import console.ConsoleKeyHandler;
import app.network.Server;
import app.settings.SettingsManager;

/**
 * the console panel shown on the screen
 */
public class ConsolePane extends JTextPane {
    // == constants ===========================================
    static final Logger log = LoggerFactory.getLogger(ConsolePane.class);

    // == static fields =======================================

    /**
     * text styling attributes
     */
    static final SimpleAttributeSet textAttributes = new SimpleAttributeSet();

    // == fields ==============================================

    // the parent panel
    final ConsolePanel owner;

    /**
     * Last character of the prompt, placed between the directory and a trailing space; see
     * getPrompt.
     */
    private char promptChar = '>';

    /**
     * Shown at the start of each prompt; with the default "/" the prompt reads "/> ".
     */
    public String directory = "/";

    // == editor ==============================================

    // input content
    final StringContent inputContent = new StringContent();
    /**
     * Offset of the input cursor inside inputContent. StringContent always ends with an implicit
     * newline, so the typed text is inputContent.length() - 1 characters long and inputPos ranges
     * from 0 up to that length. The editing methods move docCaret along with it.
     */
    int inputPos = 0;

    // the command-line history
    private final LinkedList<String> history = new LinkedList<>();

    /**
     * start offset of the current line
     */
    int lineStart = 0;

    // the caret offset in characters from the start of the document
    int docCaret = 0;
    /**
     * When true, a '_' glyph occupies the document at docCaret and serves as the visible cursor,
     * since the Swing caret is made transparent in the constructor; moveCursor removes and
     * reinserts it and hideCursor takes it out.
     */
    public boolean cursorVisible = false;

    // == other fields ========================================

    /**
     * the current cursor index in the history collection
     */
    private int historyIndex;

    /**
     * Declared transient, so Java serialization of the pane skips it.
     */
    public transient ConsoleKeyHandler handler;

    // == constructors ========================================

    public ConsolePane(ConsolePanel owner) {
        // Builds a transparent, focusable pane whose Swing caret has a fully transparent colour
        // and uses NoScrollCaret, so the caret neither shows nor scrolls the view; the console
        // draws its own '_' cursor and scrolls through scrollToCaret.
        super();
        this.owner = owner;

        this.setOpaque(false);
        this.setFocusable(true);
        this.setCaret(new NoScrollCaret());
        this.setCaretColor(new Color(0, true));

        // load the user's settings
        applyFont(Font.decode(SettingsManager.getUserSetting("ds.console.font", "DialogInput 12")));

        // The font comes from a Font.decode string such as the default "DialogInput 12" (family,
        // then size). Line spacing is set to zero, and setParagraphAttributes with replace set to
        // true then applies the shared set, which at this point holds the font and spacing but not
        // yet the colours.
        StyleConstants.setLineSpacing(textAttributes, 0);
        this.setParagraphAttributes(textAttributes, true);

        // White text on a background with alpha 0, so the pane's own background shows through.
        // These values live in the static set, so constructing another pane resets any colour set
        // earlier through setTextColor.
        Color color = Color.WHITE;
        StyleConstants.setForeground(textAttributes, color);
        color = new Color(0, true);
        StyleConstants.setBackground(textAttributes, color);
    }

    // == utility methods =====================================

    /**
     * hide the on-screen cursor
     */
    public final void hideCursor() {
        // Removes the '_' glyph at docCaret without moving docCaret, so later inserts land where
        // the glyph was. The flag is cleared before the removal, and nothing happens when the
        // cursor is already hidden.
        try {
            if (cursorVisible) {
                cursorVisible = false;
                this.getDocument().remove(docCaret, 1);
            }
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * scrolls the panel's viewport to the start of the caret's line
     */
    private void scrollToCaret() {
        // Starts with an empty rectangle at the origin; if reading the text fails, this rectangle
        // is what gets scrolled to.
        Rectangle2D rect = new Rectangle2D.Double(0, 0, 0, 0);
        try {
            // Reads docCaret characters starting at the model offset under the pane's top-left
            // point and finds the last newline in them; the offset after it is the start of the
            // caret's line. With no newline, lastIndexOf returns -1 and x becomes 0. For the text
            // "ab\ncd" with docCaret 5, x is 3.
            String s = this.getDocument().getText(this.viewToModel2D(new Point2D.Double(0, 0)), this.docCaret);
            int x = s.lastIndexOf('\n') + 1;
            // Scrolling to the start of the caret's line, rather than to the caret itself, keeps
            // the line's left edge in view on this non-wrapping pane.
            rect = this.modelToView2D(x);
        } catch (BadLocationException e) {
        }

        // scroll viewport so that the start of the last line becomes visible
        this.scrollRectToVisible(rect.getBounds());
    }

    // == Text I/O ============================================

    /**
     * gets the prompt: the directory followed by the prompt character
     */
    public final String getPrompt() {
        // Example: directory "/home" and promptChar '>' give "/home> ".
        return directory + promptChar + " ";
    }

    /**
     * insert a character at the current position
     */
    public final void insertChar(char c) {
        try {
            // The post-increment inserts at the old docCaret and leaves docCaret just after the
            // new character. A '_' glyph at the caret is pushed right and stays directly after the
            // text.
            this.getDocument().insertString(this.docCaret++, "" + c, ConsolePane.textAttributes);
            this.scrollToCaret();
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * appends a String to the console
     */
    public final void appendOutput(String s) {
        try {
            // Inserts at docCaret and advances docCaret by the string's length, so the caret and
            // any '_' glyph at it end up right after the output.
            this.getDocument().insertString(this.docCaret, s, ConsolePane.textAttributes);
            this.docCaret += s.length();
            this.scrollToCaret();
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    // -- input methods -----------------------------------

    /**
     * type a character at the input cursor
     */
    public final void typeChar(char c) {
        try {
            // Writes the character into inputContent at inputPos and into the document at
            // docCaret, and both offsets advance by one.
            this.inputContent.insertString(inputPos++, "" + c);
            this.insertChar(c);
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * type a String at the input cursor
     */
    public final void typeText(String text) {
        try {
            // Works like typeChar for a whole string: inputContent and the document both gain the
            // text, and inputPos and docCaret both advance by text.length(). paste and complete
            // enter their text through here, so the input buffer stays in step with what is shown.
            this.inputContent.insertString(inputPos, text);
            inputPos += text.length();
            this.appendOutput(text);
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * delete the char after the input cursor
     */
    public final void deleteForward() {
        // Runs only when a typed character follows inputPos; the last character of inputContent is
        // its implicit newline. The document removal is at docCaret + 1 because docCaret holds the
        // '_' glyph while the cursor is shown. Neither offset changes, since the following text
        // shifts left into place.
        if (inputPos < inputContent.length() - 1) {
            try {
                this.getDocument().remove(docCaret + 1, 1);
                inputContent.remove(inputPos, 1);
            } catch (BadLocationException e) {
                log.debug(e.getMessage(), e);
            }
        }
    }

    /**
     * delete the char before the input cursor
     */
    public final void deleteBackward() {
        // Runs only when a typed character precedes the cursor. The pre-decrements remove the
        // character just before the caret and move both offsets left by one; a '_' glyph at the
        // caret slides left with the remaining text.
        if (inputPos > 0) {
            try {
                this.getDocument().remove(--this.docCaret, 1);
                inputContent.remove(--inputPos, 1);
            } catch (BadLocationException e) {
                log.debug(e.getMessage(), e);
            }
        }
    }

    /**
     * deletes the current input
     */
    public final void clearInput() {
        try {
            // Puts the caret on the document's last character, then deletes the x characters just
            // before it. Example: typed "ls" gives inputContent "ls\n" and x = 2, so two document
            // characters go, docCaret drops by 2 and inputPos returns to 0. Only x characters are
            // removed from inputContent, because StringContent rejects removing its final newline
            // with BadLocationException.
            Document doc = this.getDocument();
            this.moveCursor(doc.getLength() - 1);
            int x = inputContent.length() - 1;
            doc.remove(docCaret - x, x);
            docCaret -= x;
            inputContent.remove(0, x);
            inputPos = 0;
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    // -- text attribute getters/setters -------------------

    /**
     * switch the current font attribute between BOLD and PLAIN
     *
     * @param bold if true, selects BOLD, else sets PLAIN
     */
    public static void setBold(boolean bold) {
        // This method is static and writes to the shared attribute set. It changes text inserted
        // afterwards in every ConsolePane and leaves text already shown unchanged.
        StyleConstants.setBold(ConsolePane.textAttributes, bold);
    }

    /**
     * switch the current font attribute between ITALIC and PLAIN
     *
     * @param italic if true, selects ITALIC, else sets PLAIN
     */
    public static void setItalic(boolean italic) {
        // Has the same reach as setBold: it affects only later inserts, in all panes.
        StyleConstants.setItalic(ConsolePane.textAttributes, italic);
    }

    /**
     * apply a Font's attributes to the text pane
     */
    public static void applyFont(Font aFont) {
        // Copies only the family name, bold, italic and size from the Font into the shared
        // attributes; other Font attributes are not carried over. The default setting "DialogInput
        // 12" yields a plain size-12 font.
        StyleConstants.setFontFamily(ConsolePane.textAttributes, aFont.getFamily());

        StyleConstants.setBold(ConsolePane.textAttributes, aFont.isBold());

        StyleConstants.setItalic(ConsolePane.textAttributes, aFont.isItalic());

        StyleConstants.setFontSize(ConsolePane.textAttributes, aFont.getSize());
    }

    /**
     * sets the foreground color
     */
    public static void setTextColor(Color c) {
        // Sets the colour for later inserts in every pane. complete() writes the foreground the
        // same way and restores the earlier value after listing matches.
        StyleConstants.setForeground(ConsolePane.textAttributes, c);
    }

    @Override
    public Color getForeground() {
        // Reports the shared attribute colour rather than the component property, so it returns
        // the colour the next insert will use. complete() saves the colour through this method
        // before switching colours.
        return StyleConstants.getForeground(ConsolePane.textAttributes);
    }

    @Override
    public Color getSelectionColor() {
        // owner is still null if this runs during the super constructor, hence the check. Without
        // an owner background, the Swing default is used.
        Color bg = null;
        if (owner != null) {
            bg = owner.getBackground();
        }
        if (bg != null) {
            // XOR with 0xffffff inverts red, green and blue, and darker() then scales each channel
            // by 0.7. A black background becomes white and then (178, 178, 178). new Color(int)
            // ignores the alpha bits kept by getRGB, so the result is opaque.
            return new Color(bg.getRGB() ^ 0xffffff).darker();
        }
        return super.getSelectionColor();
    }

    @Override
    public Color getSelectedTextColor() {
        // Uses the same null handling as getSelectionColor.
        Color bg = null;
        if (owner != null) {
            bg = owner.getBackground();
        }
        if (bg != null) {
            // Selected text takes a brightened copy of the owner's background and is drawn on the
            // inverted selection colour above.
            return bg.brighter();
        }
        return super.getSelectedTextColor();
    }

    // == various cursor movement methods =====================

    /**
     * moves the input cursor to a given offset position
     */
    public final void moveCursor(int position) {
        // Only BadLocationException is caught, so the IllegalArgumentException for a position
        // outside 0 to the document length reaches the caller. The range check counts any glyph
        // currently shown. The old glyph is removed before docCaret changes and a new one is
        // inserted at the new offset, so at most one glyph exists at a time.
        try {
            Document doc;
            if ((doc = this.getDocument()) != null) {
                if (position > doc.getLength() || position < 0) {
                    throw new IllegalArgumentException("bad position: " + position);
                }
                if (cursorVisible) {
                    doc.remove(docCaret, 1);
                }
                this.docCaret = position;
                this.scrollToCaret();
                // append the cursor character at caret position
                if (this.cursorVisible) {
                    doc.insertString(this.docCaret, "_", ConsolePane.textAttributes);
                }
            }
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * moves the input cursor one character right, if possible
     */
    public final void moveRight() {
        // Stops before inputContent's implicit final newline, so the cursor can go at most to just
        // past the last typed character; docCaret moves one step with it.
        if (inputPos < (inputContent.length() - 1)) {
            inputPos++;
            moveCursor(docCaret + 1);
        }
    }

    /**
     * moves the input cursor one character left, if possible
     */
    public final void moveLeft() {
        // Stops at the start of the input; inputPos and docCaret both step back by one.
        if (inputPos > 0) {
            inputPos--;
            moveCursor(docCaret - 1);
        }
    }

    /**
     * sets the input line cursor to a given offset
     */
    public final void setInputCursor(int offset) {
        // Clamps offset to the range 0 through the typed length, then shifts docCaret by the
        // difference from inputPos so the two stay aligned. Example: with five typed characters
        // and inputPos 5, offset 0 gives x = -5 and the caret moves five places left, while offset
        // 9 is clamped to 5. HomeAction calls this with 0.
        int max = inputContent.length() - 1;
        if (offset < 0) {
            offset = 0;
        }
        if (offset >= max) {
            offset = max;
        }
        int x = offset - inputPos;
        inputPos = offset;
        moveCursor(docCaret + x);
    }

    /**
     * reads the content of the current line and records it in the history
     */
    public final String commitInput() {
        // Returns "" and leaves the history alone when nothing is typed, in which case
        // inputContent holds only its implicit newline.
        String input = "";
        if (inputContent.length() > 1) {
            /*
             * hide the cursor
             */
            this.hideCursor();
            try {
                // get the input string or an empty string
                input = inputContent.getString(0, inputContent.length() - 1);

                // Moving the caret to the document end, once the glyph is gone, places it after
                // all the input, where the command's output will follow.
                this.moveCursor(this.getDocument().getLength());
                /*
                 * append to history & reset history index
                 */
                if (input.length() > 0) {
                    // Keeps the history free of duplicates, with the latest command at index 0: a
                    // repeated command is moved to the front rather than added again. In both
                    // cases historyIndex goes back to -1, meaning no entry is selected, so the
                    // next browseHistory(1) returns this command.
                    if (!history.contains(input)) {
                        history.offerFirst(input);
                        historyIndex = -1;
                    } else {
                        /*
                         * move previous occurrence of command to the head
                         * of the list
                         */
                        history.removeFirstOccurrence(input);
                        history.offerFirst(input);
                        historyIndex = -1;
                    }
                }
            } catch (BadLocationException e) {
                log.debug(e.getMessage(), e);
            }
        }
        return input;
    }

    /**
     * get the next/last history item
     *
     * @param dir (forward) +1/(backward) -1
     */
    public final String browseHistory(int dir) {
        // Moves historyIndex by dir and clamps it to the range -1 through size - 1; at -1 the
        // result is "". Example: with three entries and index -1, dir 1 gives index 0, the newest
        // command, and further calls with 1 stop at index 2, the oldest. With an empty history the
        // index is clamped to -1. historyIndex starts at 0, not -1, until commitInput or
        // clearHistory runs.
        historyIndex += dir;
        if (historyIndex < -1) { // boundary check
            historyIndex = -1;
        } else if (historyIndex >= history.size()) { // boundary check
            historyIndex = history.size() - 1;
        }
        String s = "";
        if (historyIndex >= 0 && historyIndex < history.size()) {
            s = history.get(historyIndex);
        }
        return s;
    }

    /**
     * clear all console history
     */
    public final void clearHistory() {
        // Also resets the index to -1, so browsing starts again from the newest entry once new
        // commands are committed.
        history.clear();
        historyIndex = -1;
    }

    /**
     * a println: append a text line to the console screen
     */
    public final void appendLine(String s) {
        // Starts the text on a new line at the caret, then sets lineStart to the offset after the
        // last newline before docCaret, which is the start of the line just written. Example: with
        // "ab\ncd" and the caret at 5, appendLine("xy") gives "ab\ncd\nxy", docCaret 8 and
        // lineStart 6.
        this.appendOutput("\n" + s);
        try {
            Document doc = this.getDocument();
            lineStart = doc.getText(doc.getStartPosition().getOffset(), docCaret).lastIndexOf('\n') + 1;
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * clears the console screen
     */
    public final void clearScreen() {
        try {
            // Takes the glyph out first and resets the caret to 0, then removes everything,
            // leaving docCaret at 0 for the next output. inputContent, inputPos and lineStart keep
            // their values.
            if (this.cursorVisible) {
                this.hideCursor();
            }
            Document doc = this.getDocument();
            this.moveCursor(0);
            doc.remove(0, doc.getLength());
        } catch (BadLocationException e) {
            log.debug(e.getMessage(), e);
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Returning false stops the pane from being sized to the viewport width, so long lines are
        // not wrapped and run past the visible area.
        return false;
    }

    @Override
    public void paste() {
        // Replaces the normal paste so that clipboard text goes through typeText and becomes part
        // of the input buffer. Non-text contents are ignored, and failures from getTransferData,
        // such as UnsupportedFlavorException or IOException, are only logged.
        Clipboard board = this.getToolkit().getSystemClipboard();
        Transferable t = board.getContents(null);
        try {
            DataFlavor stringFlavor = DataFlavor.stringFlavor;
            if (t != null) {
                if (t.isDataFlavorSupported(stringFlavor)) {
                    String text = (String) t.getTransferData(stringFlavor);
                    this.typeText(text);
                }
            }
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * if possible, complete the input line up to the input cursor according to
     * the policies: - server names after network commands - remaining variable
     * names after "free" - user variable "%part", where part is the partial
     * variable name - command and script names, also after "help" - file and
     * directory names for other arguments
     *
     * if the partial string has a unique match, that is typed in; if there is a
     * longer common prefix, that is typed in; if there are several matches,
     * they are listed below the input line.
     */
    public final void complete() {
        // Completes only the input up to inputPos and takes the first branch that applies: network
        // commands, then arguments (input with a space or a leading '%', except after "help "),
        // then command names. Each branch filters candidates by prefix. With no candidates nothing
        // changes; with one, the rest of it is typed; with several, their longest common prefix is
        // typed, the matches are listed below the line, and the prompt and input are reprinted.
        try {
            String input = "";

            // get the input up to the input cursor
            input = inputContent.getString(0, inputPos);

            // == if it is a network command ===
            if (input.toLowerCase().matches("(connect|scan|info|(q)?ping|pingport|trace(r|rt)?) .*")) {
                // option is whatever follows the verb and its single space, in lower case.
                // Example: "PING ga" gives option "ga".
                final String option = input.toLowerCase().replaceFirst("(?:connect|scan|info|(?:q)?ping|pingport|trace(?:r|rt)?) (.*)", "$1");

                // Keeps only servers that have been seen and whose lower-cased name starts with
                // option. The filtering runs on a new ArrayList built from nodes().
                ArrayList<Server> matches = new ArrayList<>(owner.network.network.nodes());
                matches.removeIf((Server node) -> {
                    if ((node.isSeen() && node.getName().toLowerCase().startsWith(option))) {
                        return false;
                    }
                    return true;
                });

                if (matches.isEmpty()) {
                    return;
                } else if (matches.size() == 1) { // if only one match, complete
                    // Appends the rest of the single match, in lower case, to the typed prefix and
                    // retypes the whole line through clearInput and typeText, so inputContent and
                    // the document stay matched. clearInput removes the whole line, so input after
                    // the cursor is not kept. Example: "ping ga" with only server "Gate1" becomes
                    // "ping gate1".
                    final String outputString = inputContent.getString(0, inputPos)
                            + matches.get(0).getName().toLowerCase().substring(option.length());
                    clearInput();
                    typeText(outputString);
                    return;
                } else { // check for a common prefix
                    ArrayList<String> names = new ArrayList<>();
                    for (Server s : matches) {
                        names.add(s.getName().toLowerCase());
                    }
                    // -- fill in the part known in common, regardless of case
                    String common;
                    // Example: option "ga" with gate1 and gate2 gives the common prefix "gate", so
                    // "te" is typed. When the prefix equals option, nothing is typed and only the
                    // list follows.
                    if (!option.equals(common = StringUtils.getCommonPrefix(names.toArray(new String[0])))) {
                        final String outputString = inputContent.getString(0, inputPos) + common.substring(option.length());
                        clearInput();
                        typeText(outputString);
                    }

                    // -- list the matches in columns
                    StringBuilder sb = new StringBuilder();
                    // Names are packed into rows, each taking its length plus two spaces. A break
                    // comes only once a row has passed 60 columns, so a row can run one name past
                    // 60.
                    int col = 0;
                    for (String s : names) {
                        if (col > 60) {
                            sb.append("\n");
                            col = 0;
                        }
                        sb.append(s).append("  ");
                        col += s.length() + 2;
                    }
                    String s = sb.toString();
                    // -- start a new line
                    Document doc = this.getDocument();
                    // The list is written in the colour parsed from "cyan" through the shared
                    // attributes, and the earlier colour is restored right after, so later output
                    // keeps its colour.
                    Color oldColor = this.getForeground();
                    Color newColor = ColorCommand.parseColor("cyan");
                    StyleConstants.setForeground(ConsolePane.textAttributes, newColor);
                    this.appendLine(s);
                    StyleConstants.setForeground(ConsolePane.textAttributes, oldColor);
                    // When the caret is not already at a line start, a newline is added so the
                    // reprinted prompt begins a fresh line.
                    if (docCaret == 0 || doc.getText(docCaret - 1, 1).equals("\n")) {
                        // do nothing
                    } else {
                        this.insertChar('\n');
                    }
                    // -- append prompt + input string
                    this.appendOutput(getPrompt() + inputContent.getString(0, inputPos));
                    // Moves lineStart to the start of the reprinted prompt line, as appendLine
                    // does.
                    try {
                        // -- set start to first char of text line
                        lineStart = doc.getText(doc.getStartPosition().getOffset(), docCaret).lastIndexOf('\n') + 1;
                    } catch (javax.swing.text.BadLocationException e) {
                        log.debug(e.getMessage(), e);
                    }
                }
            } else if ((input.contains(" ") || input.startsWith("%")) && !input.startsWith("help ")) { // if command
                /*
                 * check for a user variable and list its partial matches
                 */
                if (!input.startsWith("free ")) {
                    // verb is the first word (characters up to a space or '%'). option is the last
                    // space-separated word, because the replaceAll strips every word followed by
                    // spaces. Example: "cat docs/re" gives verb "cat" and option "docs/re", and
                    // "echo %us" gives option "%us".
                    String verb = input.replaceAll("([^ %]*) +.*", "$1");
                    String option;
                    if ((option = input.replaceAll("([^ %]* +)", "")).startsWith("%")) {
                        // oo, the part after '%', is matched as a case-sensitive prefix against
                        // the variable names.
                        Set<String> names = CommandRegistry.getVariableNames();
                        // -- find matching names
                        String oo = option.substring(1);
                        names.removeIf((String v) -> {
                            if (!v.startsWith(oo)) {
                                return true;
                            }
                            return false;
                        });

                        if (names.isEmpty()) {
                            return;
                        } else if (names.size() == 1) { // if only one match, complete
                            // A single match is finished and closed with '%'. Example: "echo %us"
                            // with only variable "user" becomes "echo %user%".
                            final String outputString = inputContent.getString(0, inputPos)
                                    + names.toArray(new String[1])[0].substring(oo.length()) + "%";
                            clearInput();
                            typeText(outputString);
                            return;
                        } else { // check for a common prefix
                            String common;
                            if (!oo.equals(common = StringUtils.getCommonPrefix(names.toArray(new String[0])))) {
                                final String outputString = inputContent.getString(0, inputPos) + common.substring(oo.length());
                                clearInput();
                                typeText(outputString);
                            }

                            StringBuilder sb = new StringBuilder();
                            int col = 0;
                            // The set has already been filtered, so every name passes the
                            // startsWith test below; rows wrap after 60 columns as in the other
                            // listings.
                            for (String v : names) {
                                if (col > 60) {
                                    sb.append("\n");
                                    col = 0;
                                }
                                if (v.startsWith(oo)) {
                                    sb.append(v).append("  ");
                                    col += v.length() + 2;
                                }
                            }
                            String s = sb.toString();
                            // -- start a new line
                            Document doc = this.getDocument();
                            Color oldColor = this.getForeground();
                            // Variable matches are listed in the colour parsed from "info", and
                            // the earlier colour is restored afterwards.
                            Color newColor = ColorCommand.parseColor("info");
                            StyleConstants.setForeground(ConsolePane.textAttributes, newColor);
                            this.appendLine(s);
                            StyleConstants.setForeground(ConsolePane.textAttributes, oldColor);
                            if (docCaret == 0 || doc.getText(docCaret - 1, 1).equals("\n")) {
                                // do nothing
                            } else {
                                this.insertChar('\n');
                            }
                            // -- append prompt + input string
                            this.appendOutput(getPrompt() + inputContent.getString(0, inputPos));
                            try {
                                // -- set start to first char of text line
                                lineStart = doc.getText(doc.getStartPosition().getOffset(), docCaret).lastIndexOf('\n') + 1;
                            } catch (javax.swing.text.BadLocationException e) {
                                log.debug(e.getMessage(), e);
                            }
                            return;
                        }
                    } else {
                        // -- split option at the last /
                        String dirOption = "";
                        // File completion: the part before the last '/' names the directory to
                        // list, and only the part after it is matched. Example: "cd src/ma" lists
                        // "src" and matches "ma". With no '/', the directory part stays empty.
                        if (option.contains("/")) {
                            int lastSlash = option.lastIndexOf('/');
                            dirOption = option.substring(0, lastSlash);
                            option = option.substring(lastSlash + 1);
                        }
                        // read the directory into two lists, at the base path plus directory option
                        TreeSet<File> files = new TreeSet<>();
                        TreeSet<File> directories = new TreeSet<>();
                        // listInto fills the two sets from the owner's root path plus the
                        // directory part. TreeSet keeps both sorted, and the listing and the
                        // first() calls below follow that order.
                        owner.imageRoot.listInto(owner.imageRoot.relativePath() + "/" + dirOption, false, files, directories);

                        String oo = option;
                        // After "cd", files are dropped entirely, so only directories are offered.
                        files.removeIf((File f) -> {
                            if (!f.getName().startsWith(oo) || "cd".equals(verb)) {
                                return true;
                            }
                            return false;
                        });

                        directories.removeIf((File d) -> {
                            if (!d.getName().startsWith(oo)) {
                                return true;
                            }
                            return false;
                        });

                        // if none found, exit
                        if (files.size() + directories.size() == 0) {
                            return;
                        } // if one match, complete
                        else if (files.size() + directories.size() == 1) {
                            String output;
                            // A single directory match is completed with a trailing '/' so the
                            // next completion can continue inside it.
                            if (files.size() == 1) {
                                output = inputContent.getString(0, inputPos) + files.first().getName().substring(option.length());
                            } else {
                                output = inputContent.getString(0, inputPos) + directories.first().getName().substring(option.length()) + "/";
                            }
                            clearInput();
                            typeText(output);
                            return;
                        } else { // check for a common prefix
                            // Directory and file names go into one list for the common prefix; the
                            // '/' shown after directory names is not part of them.
                            ArrayList<String> names = new ArrayList<>();
                            for (File f : directories) {
                                names.add(f.getName());
                            }
                            for (File f : files) {
                                names.add(f.getName());
                            }
                            String common;
                            if (!oo.equals(common = StringUtils.getCommonPrefix(names.toArray(new String[0])))) {
                                final String outputString = inputContent.getString(0, inputPos) + common.substring(option.length());
                                clearInput();
                                typeText(outputString);
                            }

                            // -- list the matches in columns
                            StringBuilder sb = new StringBuilder();
                            int col = 0;
                            // Directories are listed with '/' after each name and counted with
                            // three extra columns; files get two, and each group forms its own
                            // rows.
                            for (File f : directories) {
                                if (col > 60) {
                                    sb.append("\n");
                                    col = 0;
                                }
                                sb.append(f.getName()).append("/  ");
                                col += f.getName().length() + 3;
                            }
                            String d = sb.toString();

                            // -- list the files
                            sb = new StringBuilder();
                            col = 0;
                            for (File f : files) {
                                if (col > 60) {
                                    sb.append("\n");
                                    col = 0;
                                }
                                sb.append(f.getName()).append("  ");
                                col += f.getName().length() + 2;
                            }
                            String t = sb.toString();
                            Document doc = this.getDocument();
                            // -- start a new line
                            Color oldColor = this.getForeground();
                            // Directories appear in the "info" colour and files in white, each
                            // group starting on its own line.
                            Color newColor = ColorCommand.parseColor("info");
                            StyleConstants.setForeground(ConsolePane.textAttributes, newColor);
                            this.appendLine(d);
                            newColor = Color.WHITE;
                            StyleConstants.setForeground(ConsolePane.textAttributes, newColor);
                            this.appendLine(t);
                            StyleConstants.setForeground(ConsolePane.textAttributes, oldColor);
                            if (docCaret == 0 || doc.getText(docCaret - 1, 1).equals("\n")) {
                                // do nothing
                            } else {
                                this.insertChar('\n');
                            }
                            // -- append prompt + input string
                            this.appendOutput(getPrompt() + inputContent.getString(0, inputPos));
                            try {
                                // -- set start to first char of text line
                                lineStart = doc.getText(doc.getStartPosition().getOffset(), docCaret).lastIndexOf('\n') + 1;
                            } catch (javax.swing.text.BadLocationException e) {
                                log.debug(e.getMessage(), e);
                            }
                        }
                    }
                } // "free" command
                else {
                    // option is the partial name after the last comma, or after "free " when there
                    // is no comma; Math.max keeps it from starting inside the verb. present holds
                    // the names given before that comma, split on commas and spaces. Example:
                    // "free a,b,c" gives option "c" and present ["a", "b"].
                    String option = input.substring(Math.max(5, input.lastIndexOf(',') + 1));
                    /*
                     * check for variables not yet named in the command
                     */
                    String[] present = input.substring(5, input.lastIndexOf(',') > 0 ? input.lastIndexOf(',') + 1 : input.length()).split("[, ]+");
                    // -- sort the names already given
                    Arrays.sort(present, String::compareToIgnoreCase);
                    // present was sorted with the case-insensitive comparator that binarySearch
                    // uses below, which binary search requires. With no comma, the partial word
                    // itself is in present, so a variable whose name equals it, ignoring case, is
                    // dropped.
                    Set<String> names = CommandRegistry.getVariableNames();

                    // -- remove all names that are already in present[]
                    names.removeIf((String v) -> {
                        // Names already given are excluded ignoring case, while the prefix test
                        // that follows is case-sensitive.
                        if (Arrays.binarySearch(present, v, String::compareToIgnoreCase) >= 0) {
                            return true;
                        }
                        return false;
                    });
                    // -- remove names that don't match
                    names.removeIf((String v) -> {
                        if (!v.startsWith(option)) {
                            return true;
                        }
                        return false;
                    });

                    if (names.isEmpty()) {
                        return;
                    } else if (names.size() == 1) { // if only one match, complete
                        // Example: "free a,b,c" with "count" as the only remaining match becomes
                        // "free a,b,count".
                        final String outputString = inputContent.getString(0, inputPos)
                                + names.toArray(new String[1])[0].substring(option.length());
                        clearInput();
                        typeText(outputString);
                        return;
                    } else { // check for a common prefix
                        String common;
                        if (!option.equals(common = StringUtils.getCommonPrefix(names.toArray(new String[0])))) {
                            final String outputString = inputContent.getString(0, inputPos) + common.substring(option.length());
                            clearInput();
                            typeText(outputString);
                        }

                        // Matches are joined on one line with two spaces, without the 60-column
                        // wrapping used in the other listings.
                        String s = String.join("  ", names);
                        // -- start a new line
                        Document doc = this.getDocument();
                        Color oldColor = this.getForeground();
                        Color newColor = ColorCommand.parseColor("info");
                        StyleConstants.setForeground(ConsolePane.textAttributes, newColor);
                        this.appendLine(s);
                        StyleConstants.setForeground(ConsolePane.textAttributes, oldColor);
                        if (docCaret == 0 || doc.getText(docCaret - 1, 1).equals("\n")) {
                            // do nothing
                        } else {
                            this.insertChar('\n');
                        }
                        // -- append prompt + input string
                        this.appendOutput(getPrompt() + inputContent.getString(0, inputPos));
                        try {
                            // -- set start to first char of text line
                            lineStart = doc.getText(doc.getStartPosition().getOffset(), docCaret).lastIndexOf('\n') + 1;
                        } catch (javax.swing.text.BadLocationException e) {
                            log.debug(e.getMessage(), e);
                        }
                        return;
                    }
                }
            } else {
                // Command-name completion. Outside "help ", script files are candidates as well.
                // After "help ", only commands are, and input is cut down to the word after "help
                // " so that prefixes and substring offsets are measured on that word.
                SortedSet<File> scripts;
                /*
                 * command name or "help" with a command name
                 */
                if (!input.startsWith("help ")) {
                    // then make a list of all dss files
                    scripts = CommandRegistry.listScriptFiles();
                } else {
                    // make an empty list & reset the input to the option
                    scripts = new TreeSet<>();
                    // Example: "help co" becomes "co".
                    input = input.replaceAll("^help +", "");
                }
                // == we only need to complete the current word ===
                String oo = input;
                // -- 1. limit results to existing script files
                scripts.removeIf((File script) -> {
                    // Script file names, extension included, must start with the word.
                    if (!script.getName().startsWith(oo)) {
                        return true;
                    }
                    return false;
                });

                // -- 2. get the built-in commands with help text and a matching name
                SortedSet<BaseCommand> commands = CommandRegistry.getCommands();
                // A built-in command counts only if it has help text and at least one name
                // starting with the word; a command without help text is never offered.
                commands.removeIf((BaseCommand cmd) -> {
                    if (cmd.helpText != null) {
                        for (String name : cmd.getNames()) {
                            if (name.startsWith(oo)) {
                                return false;
                            }
                        }
                        return true;
                    }
                    return true;
                });

                // -- 3. get the scripting commands with help text and a matching name
                SortedSet<ScriptCommand> scriptCommands = CommandRegistry.getScriptCommands();
                // Script commands follow the same rule, using their help field.
                scriptCommands.removeIf((ScriptCommand cmd) -> {
                    if (cmd.help != null) {
                        for (String name : cmd.getNames()) {
                            if (name.startsWith(oo)) {
                                return false;
                            }
                        }
                        return true;
                    }
                    return true;
                });

                // Candidates from all three groups are counted together to choose between no
                // change, a full completion and a listing.
                if (scripts.size() + commands.size() + scriptCommands.size() == 0) {
                    return;
                } else if (scripts.size() + commands.size() + scriptCommands.size() == 1) { // if only one match, complete
                    if (scripts.size() == 1) {
                        // The single script is completed without its ".dss" extension. Example:
                        // "ba" with only backup.dss becomes "backup".
                        input = inputContent.getString(0, inputPos) + scripts.first().getName().substring(input.length()).replace(".dss", "");
                    } else if (commands.size() == 1) {
                        // For a command, the first of its names in getNames() order that starts
                        // with the word is used.
                        String[] cAliases = commands.first().getNames();
                        for (String name : cAliases) {
                            if (name.startsWith(oo)) {
                                input = inputContent.getString(0, inputPos) + name.substring(input.length());
                                break;
                            }
                        }
                    } else {
                        String[] cAliases = scriptCommands.first().getNames();
                        for (String name : cAliases) {
                            if (name.startsWith(oo)) {
                                input = inputContent.getString(0, inputPos) + name.substring(input.length());
                                break;
                            }
                        }
                    }
                    clearInput();
                    typeText(input);
                    return;
                } else { // check for a common prefix
                    // The common prefix is taken over script file names with their extension and
                    // over every matching command name.
                    ArrayList<String> names = new ArrayList<>();
                    for (File script : scripts) {
                        names.add(script.getName());
                    }
                    for (BaseCommand cmd : commands) {
                        for (String name : cmd.getNames()) {
                            if (name.startsWith(oo)) {
                                names.add(name);
                            }
                        }
                    }
                    for (ScriptCommand cmd : scriptCommands) {
                        for (String name : cmd.getNames()) {
                            if (name.startsWith(oo)) {
                                names.add(name);
                            }
                        }
                    }
                    String common;
                    if (!oo.equals(common = StringUtils.getCommonPrefix(names.toArray(new String[0])))) {
                        final String outputString = inputContent.getString(0, inputPos) + common.substring(oo.length());
                        clearInput();
                        typeText(outputString);
                    }

                    // -- list the matches in columns
                    // == 1. list scripts
                    StringBuilder sb = new StringBuilder();
                    int col = 0;
                    // Scripts are listed with the ".dss" suffix replaced by two spaces, and col
                    // grows by the full file name length minus one.
                    for (File s : scripts) {
                        if (col > 60) {
                            sb.append("\n");
                            col = 0;
                        }
                        sb.append(s.getName().replaceAll("\\.dss$", "  "));
                        col += s.getName().length() - 1;
                    }
                    String t = sb.toString();

                    // == 2. list commands
                    sb = new StringBuilder();
                    col = 0;
                    for (BaseCommand cmd : commands) {
                        for (String name : cmd.getNames()) {
                            if (col > 60) {
                                sb.append("\n");
                                col = 0;
                            }
                            if (name.startsWith(oo)) {
                                sb.append(name).append("  ");
                                col += name.length() + 2;
                            }
                        }
                    }
                    String d = sb.toString();

                    // == 3. list scripting commands
                    sb = new StringBuilder();
                    col = 0;
                    for (ScriptCommand cmd : scriptCommands) {
                        for (String name : cmd.getNames()) {
                            if (col > 60) {
                                sb.append("\n");
                                col = 0;
                            }
                            if (name.startsWith(oo)) {
                                sb.append(name).append("  ");
                                col += name.length() + 2;
                            }
                        }
                    }
                    String u = sb.toString();
                    Document doc = this.getDocument();
                    // -- start a new line
                    Color oldColor = this.getForeground();
                    // Built-in and script commands appear in the "info" colour, each group from a
                    // new line, followed by the scripts in a fixed RGB colour; the earlier colour
                    // is restored after that.
                    Color newColor = ColorCommand.parseColor("info");
                    StyleConstants.setForeground(ConsolePane.textAttributes, newColor);
                    this.appendLine(d);
                    this.appendLine(u);
                    newColor = Color.decode("0xA0FFB0");
                    StyleConstants.setForeground(ConsolePane.textAttributes, newColor);
                    this.appendLine(t);
                    StyleConstants.setForeground(ConsolePane.textAttributes, oldColor);
                    if (docCaret == 0 || doc.getText(docCaret - 1, 1).equals("\n")) {
                        // do nothing
                    } else {
                        this.insertChar('\n');
                    }
                    // -- append prompt + input string
                    this.appendOutput(getPrompt() + inputContent.getString(0, inputPos));
                    try {
                        // -- set start to first char of text line
                        lineStart = doc.getText(doc.getStartPosition().getOffset(), docCaret).lastIndexOf('\n') + 1;
                    } catch (javax.swing.text.BadLocationException e) {
                        log.debug(e.getMessage(), e);
                    }
                }
            }
        } catch (BadLocationException e) {
            // A BadLocationException from any branch ends the completion here with a debug log
            // entry, and none of the remaining steps run.
            log.debug(e.getMessage(), e);
        }
    }
}
