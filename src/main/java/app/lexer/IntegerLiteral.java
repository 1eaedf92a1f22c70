package app.lexer;

import java.math.BigInteger;

public final class IntegerLiteral extends Node {
	String text;

	public IntegerLiteral(TemplateParser p) {
		super(p, 0x16);
	}

	@Override
	public final String render() {
		return text;
	}

	@Override
	public final void execute() {
		if (parser.ready)
			return;
		// A leading zero or # goes through Long.decode: "010" is octal 8, "0x1F" and "#1F" are 31,
		// and values beyond long range throw.
		if (text.startsWith("0") || text.startsWith("#")) {
			parser.values[++parser.lastIndex] = BigInteger.valueOf(Long.decode(text));
		} else {
			parser.values[++parser.lastIndex] = new BigInteger(text);
		}
	}
}
