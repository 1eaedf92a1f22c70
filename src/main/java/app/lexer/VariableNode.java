package app.lexer;

import app.commands.CommandRegistry;

/**
 * One declared variable. precedence holds the declaring token kind: 20 for var, 21 for var$. A
 * declaration replaces a variable of the same name, so its value starts unset.
 */
public final class VariableNode extends Node {
	int precedence;

	String name;

	public VariableNode(TemplateParser p) {
		super(p, 2);
	}

	@Override
	public final String render() {
		return name;
	}

	@Override
	public final void execute() {
		if (parser.ready) return;
		String key = this.name;
		// Names containing % are expanded first, as in VariableRef.
		if (this.name.contains("%")) {
			final Object k = this.parser.expandTemplate(this.name);
			if (k instanceof final String s) {
				key = s;
			} else if (k instanceof final byte[] bytes) {
				key = new String(bytes);
			}
		}
		final Variable v = new Variable(precedence);
		v.name = key;
		CommandRegistry.setVariable(key, v);
	}
}
