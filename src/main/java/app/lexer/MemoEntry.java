package app.lexer;

/** 
 * Linked list entry referring to a token.
 */
final class MemoEntry {

    /**
     * Data holder whose fields are set directly within the package.
     */
    int index;

    Token token;

    int length;

    MemoEntry next;
}
