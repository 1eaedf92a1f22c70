package app.lexer;

/**
 * Raw text up to the end of the line, such as a command's arguments. Pushes the text with its
 * escapes and %name% placeholders expanded.
 */
public final class SectionNode extends Node {
	String name;

	public SectionNode(TemplateParser p) {
		super(p, 3);
	}

	@Override
	public final String render() {
		return name;
	}

	@Override
	public final void execute() {
		if (parser.ready) return;
		parser.values[++parser.lastIndex] = parser.expandTemplate(name);
	}
}
