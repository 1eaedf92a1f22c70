package app.lexer;

/**
 * NOT operator node: replaces the Boolean on top of the stack by its negation.
 */
public final class NotNode extends Node {
	public NotNode(TemplateParser p) {
		super(p, 0x14);
	}

	@Override
	public final String render() {
		return renderTokens();
	}

	@Override
	public final void execute() throws CommandException {
		if (parser.ready) return;
		getChild(0).execute();
		if (parser.ready) return;
		parser.values[parser.lastIndex] = !(Boolean) parser.values[parser.lastIndex];
	}
}
