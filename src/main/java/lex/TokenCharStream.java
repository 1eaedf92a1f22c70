package lex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Buffered character stream that records the line and column of every
 * character read.
 */
public final class TokenCharStream implements CharStream {

	private CharBuffer firstBuffer, secondBuffer;

	private CharBuffer current, other;
	private CharBuffer tokenBuffer;

	private int tokenStart;
	private int backup;

	private static final int BUFFER_SIZE = 4096;
	private static final int BUFFER_INCREMENT = 2048;
	private int bufferSize = BUFFER_SIZE / 1024;
	private int column = 0;
	private int line = 1;

	private boolean afterCR = false;
	private boolean afterLF = false;
	private boolean eof = false;

	private Reader reader;

	/**
	 * Constructor.
	 *
	 * @param reader The reader
	 */
	public TokenCharStream(final Reader reader) {
		this(reader, 1, 1);
	}

	/**
	 * Constructor.
	 *
	 * @param reader      The reader
	 * @param startLine   The first line number
	 * @param startColumn The first column number
	 */

	private TokenCharStream(final Reader reader, final int startLine, final int startColumn) {
		this.reader = reader;

		eof = false;
		line = startLine;
		// One less than the start column, because updateLineColumn increments before it records. A
		// start column of 1 gives the first character column 1.
		column = startColumn - 1;

		if (firstBuffer == null || firstBuffer.size != BUFFER_SIZE) {
			firstBuffer = new CharBuffer();
		}

		if (secondBuffer == null || secondBuffer.size != BUFFER_SIZE) {
			secondBuffer = new CharBuffer();
		}

		current = firstBuffer;
		other = secondBuffer;

		current.position = other.length = -1;
		current.length = other.length = 0;

		afterCR = afterLF = false;
		tokenStart = -1;
		tokenBuffer = null;
		backup = 0;
	}

	/**
	 * Constructor.
	 *
	 * @param is The input stream
	 */

	private TokenCharStream(final InputStream is, byte b) {
		this(new InputStreamReader(is), 1, 1);
	}

	/**
	 * Constructor.
	 *
	 * @param is The input stream
	 */

	public TokenCharStream(final InputStream is) {
		this(is, (byte) 0);
	}

	/**
	 * Swaps the current and other buffers.
	 */

	private final void swapBuffers() {
		final CharBuffer t = current;
		current = other;
		other = t;
	}

	/**
	 * Fill the buffer(s).
	 *
	 * @throws IOException
	 */

	private final void fillBuffer() throws IOException {
		// Runs when less than 2048 slots are free. A token in progress that began in the other
		// buffer, or in the first 2048 chars of this one, makes the buffer grow so the token stays
		// readable. Otherwise the other buffer is reused from the start.
		if (current.size - current.length < BUFFER_INCREMENT) {
			if (tokenStart >= 0 &&

					((tokenBuffer == current && tokenStart < BUFFER_INCREMENT) ||

					(tokenBuffer != current))) {

				final CharBuffer c = current;
				final char[] newChars = new char[c.size + BUFFER_INCREMENT];
				final int[] newLines = new int[c.size + BUFFER_INCREMENT];
				final int[] newCols = new int[c.size + BUFFER_INCREMENT];

				try {
					System.arraycopy(c.chars, 0, newChars, 0, c.size);
					c.chars = newChars;

					System.arraycopy(c.lines, 0, newLines, 0, c.size);
					c.lines = newLines;

					System.arraycopy(c.columns, 0, newCols, 0, c.size);
					c.columns = newCols;
				} catch (final Throwable t) {
					// Any failure while copying, including running out of memory, is rethrown as
					// an Error that keeps only the message.
					throw new Error(t.getMessage());
				}

				c.size += BUFFER_INCREMENT;
			} else {
				swapBuffers();
				current.position = current.length = 0;
			}
		}

		final CharBuffer c = current;
		int iRead;

		try {
			// End of input closes the reader, sets eof and is reported as an IOException.
			if ((iRead = reader.read(c.chars, c.length, c.size - c.length)) == -1) {
				reader.close();
				eof = true;
				throw new IOException();
			}

			c.length += iRead;
		} catch (final IOException t) {
			// Undoes the step advanceChar just made, so the last valid character stays current. A
			// token not yet started is anchored there, so the begin getters still work.
			if (c.position > 0) {
				--c.position;
			}

			if (tokenStart == -1) {
				tokenStart = c.position;
				tokenBuffer = c;
			}

			throw t;
		}
	}

	/**
	 * Reads the first char of a new token from the input stream.
	 *
	 * @throws IOException
	 */
	@Override
	public final char readChar() throws IOException {
		// Cleared before reading, so a refill during this read may swap buffers instead of growing
		// to keep an old token.
		tokenStart = -1;

		char ch = advanceChar();
		tokenBuffer = current;
		tokenStart = tokenBuffer.position;

		return ch;
	}

	/**
	 * Updates the current column and line positions.
	 */

	private final void updateLineColumn(char ch) {
		++column;

		// A line break takes effect on the character after it, so the newline keeps the old line.
		// For CR LF, the LF takes the CR's pending break, so the pair counts as one line.
		if (afterLF) {
			afterLF = false;
			column = 1;
			++line;
		} else if (afterCR) {
			afterCR = false;

			if (ch == '\n') {
				afterLF = true;
			} else {
				column = 1;
				++line;
			}
		}

		switch (ch) {
			case '\r':
				afterCR = true;
				break;
			case '\n':
				afterLF = true;
				break;
			case '\t':
				column--;
				// A tab is recorded at the next multiple of 8. After a character at column 2, the
				// tab gets column 8 and the next character column 9.
				column += (8 - (column & 07));
				break;
			default:
				break;
		}

		current.lines[current.position] = line;
		current.columns[current.position] = column;
	}

	/**
	 * Advances to the next char in the input stream.
	 *
	 * @throws IOException
	 */
	@Override
	public final char advanceChar() throws IOException {
		if (++current.position >= current.length) {
			// While backed up, characters are replayed from the other buffer instead of read
			// again.
			if (backup > 0) {
				--current.position;
				swapBuffers();
			} else {
				fillBuffer();
			}
		}

		char ch = current.chars[current.position];

		// Replayed characters already have their line and column recorded, so only new ones are
		// counted.
		if (backup > 0) {
			--backup;
		} else {
			updateLineColumn(ch);
		}

		return ch;
	}

	/**
	 * Returns the column position of the character last read.
	 */
	@Override
	public final int getEndColumn() {
		return current.columns[current.position];
	}

	/**
	 * Returns the line number of the character last read.
	 */
	@Override
	public final int getEndLine() {
		return current.lines[current.position];
	}

	/**
	 * Returns the column position of the first character of the matched token.
	 */
	@Override
	public final int getBeginColumn() {
		return tokenBuffer.columns[tokenStart];
	}

	/**
	 * Returns the line number of the first character of the matched token.
	 */
	@Override
	public final int getBeginLine() {
		return tokenBuffer.lines[tokenStart];
	}

	/**
	 * Backs up the input stream to the specified amount.
	 */
	@Override
	public final void backup(int amount) {
		backup += amount;

		// Backing up past the start of this buffer continues in the other buffer, counting back
		// from its end.
		if (current.position - amount < 0) {
			int t = amount - (eof ? 0 : 1) - current.position;
			current.position = 0;
			swapBuffers();
			current.position = current.length - t - 1;
		} else {
			current.position -= amount;
		}
	}

	/**
	 * Returns the token string from the input stream.
	 *
	 * @return the token as a string
	 */
	@Override
	public final String getImage() {
		// A token that spans both buffers is the tail of the other buffer from tokenStart plus the
		// head of this one up to position.
		if (tokenBuffer == current) {
			return new String(current.chars, tokenStart, current.position - tokenStart + 1);
		}

		String s = new String(other.chars, tokenStart, other.length - tokenStart);

		if (current.position < current.length) {
			s += new String(current.chars, 0, current.position + 1);
		}

		return s;
	}
}
