package app.lexer;

/**
 * Thrown when a command or a script node fails to execute.
 */
public class CommandException extends Exception {

    private static String lineSeparator= System.getProperty("line.separator", "\n");

    public CommandException(String message) {
        super(message);
    }

    /**
     * The message names the node's first token (and the command, for a command call) with its
     * line and column.
     */
    public CommandException(Node node, String message) {
        super(buildMessage(node, message));
    }

    private static String buildMessage(Node node, String message) {
        Token token= node.startToken();
        StringBuilder s= new StringBuilder("Execution Error [" + token.image);
        if(node instanceof CommandNode)
            s.append(' ').append(((CommandNode) node).name);
        s.append("] at line ").append(token.beginLine).append(", column ").append(token.beginColumn);
        s.append(lineSeparator).append(message);
        return s.toString();
    }
}
