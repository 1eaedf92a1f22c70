package app.lexer;

public class BinaryOp extends Node {
	public BinaryOp(TemplateParser parser, int nodeKind) {
		super(parser, nodeKind);
	}

	/**
	 * Rebuilds source text from the left operand's first token through the right operand's end
	 * token, inclusive.
	 */
	@Override
	public final String render() {
		final StringBuilder sb = new StringBuilder();
		final Token end = ((AstNode) getChild(1)).endToken;
		Token t = getChild(0).startToken();
		do {
			sb.append(t.image);
			t = t.next;
		} while (t != null && !t.equals(end));
		if (t != null) {
			sb.append(t.image);
		}
		return sb.toString();
	}
}
