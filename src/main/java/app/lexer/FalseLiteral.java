/*
 * Pushes Boolean false onto the parser's value stack unless ready is set, and renders as the word
 * false.
 */
package app.lexer;

public final class FalseLiteral extends Node {
	public FalseLiteral(TemplateParser p) {
		super(p, 0x19);
	}

	@Override
	public final String render() {
		return "false";
	}

	@Override
	public final void execute() {
		if (parser.ready) return;
		parser.values[++parser.lastIndex] = false;
	}
}
