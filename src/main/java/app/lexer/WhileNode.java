package app.lexer;

/**
 * Loop node: child 0 is the condition, which must leave a Boolean on the value stack. Child 1 is
 * the body, a StatementListNode.
 */
public final class WhileNode extends Node implements Finishable {

	private boolean aborted = false;

	public WhileNode(TemplateParser p) {
		super(p, 31);
	}

	@Override
	public final String render() {
		this.setIndent(getParent().indent);
		final StringBuilder sb = new StringBuilder(super.render());
		sb.append("WHILE ");
		sb.append(getChild(0).render()).append(tail(getChild(0).endToken.next)).append("\n");
		sb.append(indent()).append("DO\n");
		sb.append(getChild(1).render());
		sb.append(indent()).append("DONE");
		return sb.toString();
	}

	@Override
	public final void execute() throws CommandException {
		// Reset on each run so that a finish() from an earlier run does not end this one.
		aborted = false;
		do {

			getChild(0).execute();

			// Checked before the pop, so a stop or a GOTO out of the body ends the loop without
			// reading the condition's value.
			if (parser.ready || this.aborted) {
				break;
			}

			final boolean test = (Boolean) parser.values[parser.lastIndex--];

			if (test) {
				getChild(1).execute();
			} else {
				break;
			}
		} while (true);
	}

	/**
	 * Resumes the body statements a GOTO into this loop queued, then goes on looping unless a GOTO
	 * left the body.
	 */
	@Override
	public final void link() throws CommandException {
		if (parser.ready) {
			return;
		}
		aborted = false;
		((StatementListNode) getChild(1)).link();
		if (!aborted) {
			execute();
		}
	}

	/**
	 * A GOTO out of the body ends the loop.
	 */
	@Override
	public final void finish() {
		this.aborted = true;
	}
}
