package lex;

import java.io.IOException;

/**
 * An interface for buffering character streams.
 * <p/>
 * <code>TokenCharStream</code> implements this interface.
 */
public interface CharStream {

	/**
	 * Get the next character.
	 */
	char advanceChar() throws IOException;

	/**
	 * Get the ending column number of the last read character.
	 */
	int getEndColumn();

	/**
	 * Get the ending line number of the last read character.
	 */
	int getEndLine();

	/**
	 * Get the column number of the first read character.
	 */
	int getBeginColumn();

	/**
	 * Get the line number of the first read character.
	 */
	int getBeginLine();

	/**
	 * Back up the character cursor.
	 */
	void backup(int amount);

	/**
	 * Read the first character of a new token.
	 */
	char readChar() throws IOException;

	/**
	 * Returns the token string from the input stream.
	 *
	 * @return the token as a string
	 */
	String getImage();
}
