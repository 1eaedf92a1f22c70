package lex;

import java.io.InputStreamReader;
import java.util.Collections;

import org.slf4j.LoggerFactory;

public class Command extends BaseNode implements Renderable {

	protected int indent = -1;

	// Both objects are created for their side effects only and not kept
	static {
		LoggerFactory.getLogger(Command.class);
		new InputStreamReader(System.in);
	}

	public final String indentation() {
		// An unset (-1) or zero indent gives an empty string. An indent of 2 gives two tabs.
		if (this.indent > 0) {
			return String.join("", Collections.nCopies(this.indent, "\t"));
		}
		return "";
	}

	public final void setIndent(int indent) {
		this.indent = indent;
	}

	public Command(int kind) {
		super(kind);
	}

	public Command(ExecutionContext context, int kind) {
		super(context, kind);
	}

	/**
	 * Executes the command node.
	 */
	public void execute() throws ExecutionException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Rebuild source code for this statement.
	 */
	@Override
	public String render() {
		StringBuilder sb = new StringBuilder();
		String prefix;
		// Prefix text goes on its own line, then the parent's indentation, so the statement lines
		// up. Needs both a token and a parent.
		if (!(prefix = renderPrefix(getToken())).isEmpty()) {
			sb.append(prefix).append("\n").append(super.getParent().indentation());
		}
		return sb.toString();
	}

	/**
	 * Collects the trimmed images of the prefix tokens (whitespace, comments etc)
	 * that precede this token.
	 */
	private String renderPrefix(Token token) {
		if (token.previous != null) {
			// Recursing before appending puts the earliest prefix token first. The recursion depth
			// equals the number of linked previous tokens.
			return renderPrefix(token.previous) + token.previous.image.trim();
		}
		return "";
	}

	@Override
	public final Command getChild(int i) {
		// Every child must be a Command, otherwise the cast throws ClassCastException.
		return (Command) super.getChild(i);
	}

	public final Command parentCommand() {
		return super.getParent();
	}
}
