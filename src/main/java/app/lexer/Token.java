package app.lexer;

import java.io.Serializable;

/**
 * Describes the input token stream.
 */
public final class Token
        implements Serializable {

    /**
     * An integer that describes the kind of this token.
     */
    public int kind;

    /**
     * The line number of the first character of this Token.
     */
    public int beginLine;
    /**
     * The column number of the first character of this Token.
     */
    public int beginColumn;
    /**
     * The string image of the token.
     */
    public String image;
    /**
     * The next token in the input stream.
     */
    public Token next;
    /**
     * Special token attached to this token, if any.
     */
    public Token specialToken;

    public Token() {}

    /**
     * create leaves image null, so toString returns null until image is assigned.
     */
    private Token(int kind, String image) {
        this.kind= kind;
        this.image= image;
    }

    /**
     * Returns the image.
     */
    @Override
    public final String toString() {
        return image;
    }

    /**
     * Returns a new Token of the given kind.
     */
    public static Token create(int kind) {
        // kind indexes tokenImage, where 0 is end of input.
        return new Token(kind, null);
    }

}
