package app.lexer;

/** 
 * Linked list entry referring to a token.
 */
final class MemoEntry {

    /**
     * Data holder whose fields are set directly within the package.
     */
    int generation;

    Token firstToken;

    int limit;

    MemoEntry next;
}
