package app.lexer;

/**
 * For nodes whose queued statements can be resumed with link (after a GOTO into them) or dropped
 * with finish (when a GOTO leaves them).
 */
public interface Finishable {
    void link() throws CommandException;
    void finish();
}
