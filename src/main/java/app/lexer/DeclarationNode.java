/*
 * Runs each child variable node in order and stops as soon as a child sets parser.ready. Rendering
 * rebuilds the declaration text from the children.
 */
package app.lexer;

/**
 * "var a, b" or "var$ s": declares each child variable.
 */
public final class DeclarationNode extends Node {
	public DeclarationNode(TemplateParser p) {
		super(p, 1);
	}

	@Override
	public final String render() {
		final StringBuilder builder = new StringBuilder(super.render());
		// The keyword comes from the first child alone: type 21 renders VAR$ and any other type
		// renders VAR.
		builder.append(((VariableNode) getChild(0)).type == 21 ? "VAR$ " : "VAR ");
		for (int i = 0; i < childCount(); ++i) {
			if (i > 0)
				builder.append(", ");
			builder.append(getChild(i).render());
		}
		return builder.toString();
	}

	@Override
	public final void execute() throws CommandException {
		for (int i = 0; i < childCount(); ++i) {
			if (parser.ready) return;
			getChild(i).execute();
		}
	}
}
