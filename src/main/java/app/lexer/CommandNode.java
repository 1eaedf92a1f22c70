package app.lexer;

import app.commands.CommandRegistry;

/**
 * A command call: the command's name followed by its argument text (child 0). A leading "*"
 * (negated) runs the command silently.
 */
public final class CommandNode extends Node {
	boolean negated;

	String name;

	public CommandNode(TemplateParser p) {
		super(p, 26);
	}

	@Override
	public final String render() {
		return super.render() + (negated ? "*" : "") + name + getChild(0).render();
	}

	@Override
	public final void execute() throws CommandException {
		if (parser.ready) return;
		getChild(0).execute();
		if (parser.ready) return;
		// Pops the argument text. A byte[] is decoded with the platform charset. The blanks that
		// part the name from the text are no part of the arguments.
		final Object arguments = parser.values[parser.lastIndex--];
		final String text = ((SectionNode) getChild(0)).name;
		CommandRegistry.execute(negated, name, arguments instanceof final byte[] bytes ? new String(bytes)
				: arguments.toString().substring(text.length() - text.stripLeading().length()), parser);
	}
}
