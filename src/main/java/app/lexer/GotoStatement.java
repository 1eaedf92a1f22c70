/*
 * Evaluates its child to a label name, looks the label up and rearranges pending work so that
 * execution resumes at that label. It clears the value stack and calls finish on each Finishable
 * ancestor of the goto. It then queues the label and the statements after it in the label's block,
 * and in each enclosing block the inner node and the statements after it. An unknown name throws
 * CommandException.
 */
package app.lexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Jumps to a label by queuing it and every later statement in each enclosing block.
 */
public final class GotoStatement extends Node {
	public GotoStatement(TemplateParser p) {
		super(p, 0x1B);
	}

	@Override
	public final String render() {
		return super.render() + "GOTO" + getChild(0).render();
	}

	@Override
	public final void execute() throws CommandException {
		if (parser.ready) return;

		final Node nameExpr = getChild(0);
		nameExpr.execute();
		if (this.parser.ready) return;

		Object name = this.parser.values[parser.lastIndex--];
		// The name is trimmed and lowercased for lookup, so " Loop " and "loop" find the same
		// entry.
		final String key = ((String) name).trim();

		final LabelNode label = this.parser.labels.get(key.toLowerCase());
		if (label != null) {
			this.parser.lastIndex = -1;

			Node parent = this.getParent();
			while (parent instanceof Finishable) {
				((Finishable) parent).finish();
				parent = parent.getParent();
			}
			this.parser.jumpTarget = label;

			parent = label.getParent();

			// Locates the label among its siblings; the label itself is queued first.
			int i = 0;
			while (i < parent.childCount()) {
				if (parent.getChild(i).equals(label))
					break;
				++i;
			}
			while (i < parent.childCount()) {
				((StatementListNode) parent).pending.offer(parent.getChild(i));
				++i;
			}

			while (parent.getParent() instanceof Finishable) {
				final Node parent2 = parent.getParent();
				if (parent2 instanceof StatementListNode) {
					final StatementListNode statementListNode = (StatementListNode) parent2;
					statementListNode.pending.offer(parent);

					List<Node> list = new ArrayList<>();
					int j = 0;
					while (j < parent.getParent().childCount()) {
						if (parent.equals(parent.getParent().getChild(j)))
							break;
						++j;
					}
					j++;
					while (j < parent.getParent().childCount()) {

						list.add(parent.getParent().getChild(j));
						++j;
					}

					for (final Node statement : list) {
						statementListNode.pending.offer(statement);
					}
				}

				if (parent.getParent() instanceof IfStatement) {
					final IfStatement ifStatement = (IfStatement) parent.getParent();
					// Records which block inside the IF holds the target, which IfStatement.link
					// later follows.
					ifStatement.enclosing = (StatementListNode) parent;
				}
				parent = parent.getParent();
			}
		} else {
			throw new CommandException(this, "the label \"" + key + "\" is not defined");
		}
	}
}
