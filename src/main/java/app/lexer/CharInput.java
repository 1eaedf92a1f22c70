package app.lexer;

import java.io.IOException;

/**
 * Character input of the lexer, with the line and column of what was read.
 */
public interface CharInput {

    /** Read the first character of a new token. */
    char readNextChar() throws IOException;

    /** Read the next character of the current token. */
    char readChar() throws IOException;

    /** Column of the character last read. */
    int getVolume();

    /** Line of the character last read. */
    int getChannels();

    /** Column of the token's first character. */
    int getPosition();

    /** Line of the token's first character. */
    int getLength();

    /** Move back the given number of characters. */
    void seek(int amount);

    /** Text of the current token. */
    String getTitle();
}
