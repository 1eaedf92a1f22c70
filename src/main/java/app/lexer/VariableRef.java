package app.lexer;

import app.commands.CommandRegistry;

/**
 * Pushes a variable's value, or the key itself when no such variable exists.
 */
public final class VariableRef extends Node {
	String name;

	public VariableRef(TemplateParser p) {
		super(p, 0x15);
	}

	@Override
	public final String render() {
		return name;
	}

	/**
	 * The name, or for a name containing % its expansion. A byte[] result is decoded with the
	 * platform charset.
	 */
	static String key(TemplateParser parser, String name) {
		String key = name;
		if (name.contains("%")) {
			final Object k = parser.expandTemplate(name);
			if (k instanceof final String s) {
				key = s;
			} else if (k instanceof final byte[] bytes) {
				key = new String(bytes);
			}
		}
		return key;
	}

	@Override
	public final void execute() throws CommandException {
		if (parser.ready) return;
		final String key = key(parser, this.name);

		// Get value
		final Variable v = CommandRegistry.getVariable(key);
		// A declared variable without a value raises an error instead of pushing null.
		if (v != null) {
			if (v.value != null) {
				parser.values[++parser.lastIndex] = v.value;
			} else {
				throw new CommandException(this, "variable \"" + key + "\" is not initialized");
			}
		} else {
			// Unknown variable: push the name itself
			parser.values[++parser.lastIndex] = key;
		}
	}
}
