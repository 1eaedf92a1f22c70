package app.lexer;

/**
 * Thrown by the lexer when no token matches the input.
 */
public class LexException extends RuntimeException {

    public LexException(boolean eofSeen, int line, int column, String after, int c) {
        super("Lexical error at line " + line + ", column " + column + ". Encountered: "
                + (eofSeen ? "<EOF>" : "\"" + (char) c + "\" (" + c + ")") + " after \"" + after + "\"");
    }
}
