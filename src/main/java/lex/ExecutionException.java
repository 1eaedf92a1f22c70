package lex;

/**
 * Exception thrown by Command#execute()
 */
@SuppressWarnings("deprecation")
public final class ExecutionException extends Exception {
	private final Command node;

	private static String lineSeparator = System.getProperty("line.separator", "\n");

	/**
	 * @param message
	 *            Details about the reason the exception was thrown.
	 */
	public ExecutionException(final Command node, final String message) {
		super(buildMessage(node, message));
		this.node = node;
	}

	public ExecutionException() {
		this.node = null;
	}

	/**
	 * Constructor for throwing custom exceptions
	 * 
	 * @param message
	 */
	public ExecutionException(String message) {
		super(message);
		node = null;
	}

	/**
	 * The heading depends on the stack frame just after the first frame of class j.n. If that
	 * frame is f.a, the heading is "System Command Error" and no line or column is added.
	 */
	private static String buildMessage(Command node, String message) {

		//is it one of our built-in commands or
		// not
		boolean isSystem = false;

		// Look at the caller of the program root node (class j.n)
		int i = 0;
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		while (!stackTrace[i].getClassName().equals("j.n"))
			i++;
		i++;
		String desc = "Execution Error";
		if (stackTrace[i].getClassName().equals("f.a")) {
			isSystem = true;
			desc = "System Command Error";
		}

		// Needs a non-null node with a token. The other two constructors leave node null and never
		// build this message.
		final StringBuilder s = new StringBuilder(desc + " [" + node.getToken().image);

		if (node instanceof NamedCommand) {
			s.append(' ').append(((NamedCommand) node).name);
		}

		s.append("]");

		if (!isSystem) {
			s.append(" at line ")
					.append(node.getToken().line)
					.append(", column ")
					.append(node.getToken().column);
		}

		s.append(lineSeparator).append(message);

		return s.toString();
	}
}
