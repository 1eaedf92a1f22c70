package app.lexer;

/**
 * The label "@name" that a GOTO jumps to. Its name is registered lower-cased while parsing, so a
 * GOTO can jump forward.
 */
public final class LabelNode extends Node {
	String name;

	public LabelNode(TemplateParser p) {
		super(p, 29);
	}

	final void setName(String name) {
		this.name = name;
		parser.labels.put(name.toLowerCase(), this);
	}

	@Override
	public final String render() {
		return super.render() + "@" + name;
	}

	/**
	 * Reaching the label ends the jump a GOTO started.
	 */
	@Override
	public final void execute() {
		if (parser.ready) return;
		parser.jumpTarget = null;
	}
}
