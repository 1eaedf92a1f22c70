/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package app.errors;

public class PathException extends RuntimeException {
    public PathException(String message) {
        super(message);
    }
}
