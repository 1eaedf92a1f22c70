/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package app.errors;

public class IOFailure extends RuntimeException {
    public IOFailure(String message) {
        super(message);
    }
}
