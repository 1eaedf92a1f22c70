package app.lexer;

/**
 * Thrown when a command or a script node fails to execute.
 */
public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}
