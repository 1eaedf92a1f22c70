package lex;

import java.io.Serializable;

/**
 * Describes the input token stream.
 */
public final class Token implements Serializable
{

	public int kind;                 // the kind of token
	public int line;                 // the line number the token appears on
	public int column;               // the column number the token appears at
	public int endLine;              // the line number the token ends on
	public int endColumn;            // the column number the token ends at
	public String image;             // the string of characters that is
	// the token
	public Token next;               // the next token in the stream
	/**
	 * Links back through the preceding tokens that Command.renderPrefix joins into a statement's
	 * prefix text.
	 */
	public Token previous;           // the previous token in the stream

	/**
	 * Constructor.
	 */
	public Token()
	{
	}

	private Token(int kind)
	{
		this.kind = kind;
		image = null;
	}

	/**
	 * Returns the image (the actual characters this token matched).
	 */
	@Override
	public final String toString()
	{
		// Returns null for tokens made by create, since their image is never set.
		return image;
	}

	/**
	 * Only kind is set. Positions and links keep their default values.
	 */
	public static Token create(int kind)
	{
		return new Token(kind);
	}
}
