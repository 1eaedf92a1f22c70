/*
 * Reads characters from a Reader into two CharBuffers used in turn, storing a line and a column
 * for every character. beginToken marks where a token starts, readChar advances one character, and
 * backup rewinds so that characters are replayed without recounting positions. getImage joins the
 * token's characters, taking them from both buffers when the token crosses a swap. When the
 * current buffer has fewer than 2048 free slots, it either grows by 2048 so that a pinned token
 * start stays in place, or it swaps to the other buffer and refills from index 0.
 */
package app.lexer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/** Character Stream Reader */
public final class ScriptReader implements CharInput {

    /**
     * The buffer holding the token's first character. It can differ from current after a swap in
     * the middle of a token.
     */
    private CharBuffer tokenBuffer;
    private CharBuffer current;
    private CharBuffer other;

    private CharBuffer bufferA;
    private CharBuffer bufferB;

    private int line= 1;
    /**
     * Starts one below the start column because updateLineColumn increments it before storing.
     */
    private int column= 0;

    /**
     * Number of characters pushed back by backup. These are read again without updating line and
     * column.
     */
    private int backup;

    private int tokenBegin;

    /**
     * A line advance is deferred to the next character, so a newline character keeps the line and
     * column of the line it ends.
     */
    private boolean pendingNewline= false;
    private boolean pendingCR= false;

    private Reader reader;
    private boolean eof= false;


    /**
     * Constructor.
     */
    public ScriptReader(Reader reader) {
        this(reader, 1, 1);
    }

    /**
     * Constructor.
     */
    private ScriptReader(Reader reader, int startLine, int startColumn) {

        this.reader= reader;
        eof = false;
        line = startLine;
        column = startColumn - 1;

        if(null == bufferA || bufferA.capacity != 4096)
            bufferA= new CharBuffer();

        if(null == bufferB || bufferB.capacity != 4096)
            bufferB= new CharBuffer();

        current= bufferA;
        other = bufferB;

        // Index -1 makes the first pre-increment in readChar land on slot 0.
        current.index= other.limit = -1;
        current.limit= other.limit = 0;

        pendingCR = false;
        pendingNewline = false;

        // A value of -1 means no token start is pinned, which lets fillBuffer swap instead of
        // grow.
        tokenBegin= -1;

        tokenBuffer= null;

        backup = 0;
    }

    /**
     * Constructor.
     */
    private ScriptReader(InputStream inputStream, byte b) {
        this(new InputStreamReader(inputStream), 1, 1);
    }

    /**
     * Constructor. Uses the default encoding.
     */
    public ScriptReader(InputStream inputStream) {
        this(inputStream, (byte) 0);
    }

    private final void swapBuffers() {
        CharBuffer curr= current;
        current= other;
        other= curr;
    }

    private final void fillBuffer() throws IOException {

        // For example, with capacity 4096 and limit 3000 only 1096 slots are free, so this branch
        // runs.
        if(current.capacity - current.limit < 2048) {

            // Growing keeps the characters in place. A swap would refill the other buffer from 0,
            // so it is not taken while the token start lies in the other buffer or early in
            // current.
            if(tokenBegin >= 0 && (tokenBuffer == current && tokenBegin < 2048 || tokenBuffer != current)) {

                CharBuffer buf= current;

                char[] newChars= new char[buf.capacity + 2048];
                int[] newLines= new int[buf.capacity + 2048];
                int[] newColumns= new int[buf.capacity + 2048];

                try {
                    System.arraycopy(buf.chars, 0, newChars, 0, buf.capacity);
                    buf.chars= newChars;

                    System.arraycopy(buf.lines, 0, newLines, 0, buf.capacity);
                    buf.lines= newLines;

                    System.arraycopy(buf.columns, 0, newColumns, 0, buf.capacity);
                    buf.columns= newColumns;
                } catch(Throwable t) {
                    throw new Error(t.getMessage());
                }

                buf.capacity += 2048;
            } else {

                swapBuffers();
                current.index= current.limit = 0;
            }
        }

        try {

            int i;

            // Reads into the free tail. At end of stream the reader is closed, eof is set, and the
            // IOException reports the end to the caller.
            if((i= reader.read(current.chars, current.limit, current.capacity - current.limit)) == -1) {
                reader.close();
                eof= true;
                throw new IOException();
            } else {
                current.limit += i;
            }
        } catch(IOException e) {
            // Steps back one char and records a token start if none is set, so getImage still has
            // a start.
            if(current.index > 0)
                --current.index;

            if(tokenBegin == -1) {
                tokenBegin= current.index;
                tokenBuffer= current;
            }
            throw e;
        }
    }

    /**
     * Read character stream.
     */
    @Override
    public final char beginToken() throws IOException {
        
        // Clearing the start first lets a refill triggered by this read swap buffers freely.
        tokenBegin= -1;

        char c= readChar();
        
        // The start is taken after reading because readChar may have switched current.
        tokenBuffer= current;
        tokenBegin= current.index;
        
        return c;
    }

    /**
     * Update line and column for the character read.
     */
    private final void updateLineColumn(char c) {

        column++;

        if(pendingNewline) {
            pendingNewline= false;

            // Sets column to 1 and adds 1 to line in one step.
            line += (column= 1);
        } else
        if(pendingCR) {
            pendingCR= false;

            // For CR followed by LF, the line advance waits until after the LF, so the pair counts
            // as one break.
            if(c == '\n') {
                pendingNewline= true;
            } else {
                line += (column= 1);
            }
        }

        switch(c) {
        case '\r':
            pendingCR= true;
            break;
        case '\n':
            pendingNewline= true;
            break;
        case '\t':

            // Moves to the next multiple of 8: column 3 becomes 2 and then 8, and column 9 becomes
            // 8 and then 16.
            column--;
            column += (8 - (column & 07));
            break;
        default:
            break;
        }

        current.lines[current.index]= line;
        current.columns[current.index]= column;
    }

    /**
     * Read the next character.
     */
    @Override
    public final char readChar() throws IOException {
        if(++current.index >= current.limit) {

            // Backed-up characters that run past this buffer's end continue in the other buffer,
            // so the index steps back and the buffers swap instead of reading.
            if(backup > 0) {

                current.index--;
                swapBuffers();
            } else {
                fillBuffer();
            }
        }

        char c= current.chars[current.index];

        // Replayed characters keep the positions already stored for them.
        if(backup > 0) {
            backup--;
        } else {
            updateLineColumn(c);
        }
        
        return c;
    }

    /**
     * getEndColumn and getEndLine return the column and line of the char last read. getBeginColumn
     * and getBeginLine return those of the token start.
     */
    @Override
    public final int getEndColumn()       { return current.columns[current.index];  }
    @Override
    public final int getEndLine()     { return current.lines[current.index];    }
    /**
     * Valid only after beginToken has set tokenBuffer and tokenBegin.
     */
    @Override
    public final int getBeginColumn()      { return tokenBuffer.columns[tokenBegin]; }
    @Override
    public final int getBeginLine()     { return tokenBuffer.lines[tokenBegin];   }

    /**
     * Move back the given number of characters.
     */
    @Override
    public final void backup(int amount) {
        backup += amount;
        
        // Rewinding past slot 0 continues from the end of the other buffer. For example, index 2,
        // amount 5 and no eof give i = 2, so index becomes limit - 3 there.
        if(current.index-amount < 0) {
            int i= amount - (eof ? 0 : 1) - current.index;
            
            current.index= 0;
            swapBuffers();
            current.index= current.limit - i - 1;
        } else {
            current.index -= amount;
        }
    }

    /**
     * Get the Token image.
     */
    @Override
    public final String getImage() {
        String curr = null;
        if(tokenBuffer == current) {

            // The token lies in one buffer: slots tokenBegin through index inclusive, so begin 10
            // and index 14 give 5 characters.
            curr =  new String(current.chars, tokenBegin, current.index - tokenBegin + 1);
        } else {

            // The token spans a swap: the tail of the other buffer from tokenBegin to its limit,
            // followed by current's slots 0 through index.
            curr =  new String(other.chars, tokenBegin, other.limit - tokenBegin);

            if (current.index < current.limit) {
                curr = curr + new String(current.chars, 0, current.index + 1);
            }
        }
        
        return curr;
    }
}
