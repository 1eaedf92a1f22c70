package app.lexer;

import java.io.IOException;

/**
 * Character input of the lexer, with the line and column of what was read.
 */
public interface CharInput {

    /** Read the first character of a new token. */
    char beginToken() throws IOException;

    /** Read the next character of the current token. */
    char readChar() throws IOException;

    /** Column of the character last read. */
    int getEndColumn();

    /** Line of the character last read. */
    int getEndLine();

    /** Column of the token's first character. */
    int getBeginColumn();

    /** Line of the token's first character. */
    int getBeginLine();

    /** Move back the given number of characters. */
    void backup(int amount);

    /** Text of the current token. */
    String getImage();
}
