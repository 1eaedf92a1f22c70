/*
 * Unchecked exception that carries a message, and optionally the cause of the failure.
 */
package app.errors;

public class CryptoFormatException extends RuntimeException {
    public CryptoFormatException(String message) {
        super(message);
    }

    public CryptoFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
