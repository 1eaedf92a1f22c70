/*
 * Runs the body of the first branch whose condition yields true, or the else body when none does.
 * Children alternate condition and body, so with two branches and an else they are 0 cond, 1 body,
 * 2 cond, 3 body, 4 else.
 */
package app.lexer;

public final class IfStatement extends Node implements Finishable {
	int branchCount;

	boolean hasElse;
	StatementListNode enclosing = null;

	public IfStatement(TemplateParser p) {
		super(p, 0x1E);
	}

	@Override
	public final String render() {
		setIndent(this.getParent().indent);
		final StringBuilder builder = new StringBuilder();
		builder.append(super.render());
		int i = 0;
		while (i < branchCount) {
			if (i > 0)
				builder.append(indent()).append("ELSE");
			builder.append("IF ").append(getChild(i << 1).render()).append(tail(getChild(i << 1).endToken.next)).append("\n")
					.append(getChild((i << 1) + 1).render());
			++i;
		}
		if (hasElse)
			builder.append(indent()).append("ELSE\n").append(getChild(branchCount << 1).render());
		builder.append(indent()).append("ENDIF");
		return builder.toString();
	}

	@Override
	public final void execute() throws CommandException {
		int i = 0;
		while (i < branchCount) {
			if (parser.ready) return;
			final Node condition = getChild(i << 1);
			condition.execute();
			if (parser.ready) return;
			// Each condition's Boolean is popped before the next is tried.
			if ((Boolean) parser.values[parser.lastIndex--])
				break;
			++i;
		}
		if (i < branchCount) {
			getChild((i << 1) + 1).execute();
		} else {
			if (parser.ready) return;
			if (hasElse)
				getChild(branchCount << 1).execute();
		}
	}

	@Override
	public final void link() throws CommandException {
		// enclosing is set by GotoStatement when a jump target lies inside this statement; link
		// delegates to that block while the parser is not ready.
		if (!this.parser.ready && this.enclosing != null)
			this.enclosing.link();
	}

	@Override
	public final void finish() {
	}
}
