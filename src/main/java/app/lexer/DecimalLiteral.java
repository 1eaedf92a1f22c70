/*
 * Pushes its text as a BigDecimal onto the parser's value stack unless ready is set; renders as
 * that text.
 */
package app.lexer;

import java.math.BigDecimal;

public final class DecimalLiteral extends Node {
	String text;

	public DecimalLiteral(TemplateParser p) {
		super(p, 0x17);
	}

	@Override
	public final String render() {
		return text;
	}

	@Override
	public final void execute() {
		if (parser.ready) return;
		parser.values[++parser.lastIndex] = new BigDecimal(text);
	}
}
