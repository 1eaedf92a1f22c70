package app.lexer;

/**
 * Pushes Boolean true and renders as the keyword "true".
 */
public final class TrueNode extends Node {
	public TrueNode(TemplateParser p) {
		super(p, 0x18);
	}

	@Override
	public final String render() {
		return "true";
	}

	@Override
	public final void execute() {
		if (parser.ready) return;
		parser.values[++parser.lastIndex] = true;
	}
}
