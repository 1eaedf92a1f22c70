package app.lexer;

public class BinaryOp extends Node {
	public BinaryOp(TemplateParser parser, int nodeKind) {
		super(parser, nodeKind);
	}

	/**
	 * Rebuilds the source text from the left operand's first token through the right operand's end,
	 * brackets included.
	 */
	@Override
	public final String render() {
		return renderTokens();
	}
}
