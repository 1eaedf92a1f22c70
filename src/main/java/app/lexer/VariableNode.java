package app.lexer;

import app.commands.CommandRegistry;

/**
 * One declared variable. type holds the declaring token kind: 20 for var, 21 for var$. A
 * declaration replaces a variable of the same name, so its value starts unset.
 */
public final class VariableNode extends Node {
	int type;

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
		// Names containing % are expanded first, as in VariableRef.
		final String key = VariableRef.key(parser, this.name);
		final Variable v = new Variable(type);
		v.name = key;
		CommandRegistry.setVariable(key, v);
	}
}
