package lex;

/**
 * Loop node: child 0 is the condition, which must leave a Boolean on the value stack. Child 1 is
 * the body, which runPending casts to Block.
 */
public final class WhileLoop extends Command implements Interruptible {

	private boolean aborted = false;

	public WhileLoop(ExecutionContext context) {
		super(context, 31);
	}

	@Override
	public final String render() {
		this.setIndent(parentCommand().indent);
		final StringBuilder sb = new StringBuilder(super.render());
		sb.append("WHILE ");
		sb.append(getChild(0).render()).append("\n");
		sb.append(indentation()).append("DO\n");
		sb.append(getChild(1).render());
		sb.append(indentation()).append("DONE");
		return sb.toString();
	}

	@Override
	public final void execute() throws ExecutionException {
		// Reset on each run so that a cancel() from an earlier run does not end this one.
		aborted = false;
		do {

			getChild(0).execute();

			// Checked before the pop, so a halt ends the loop without reading the condition's
			// value. A cancel in the body ends it before the condition runs again.
			if (context.halted || this.aborted) {
				break;
			}

			final boolean test = (Boolean) context.values[context.valueTop--];

			if (test) {
				getChild(1).execute();
			} else {
				break;
			}
		} while (!this.aborted);
	}

	@Override
	public final void runPending() throws ExecutionException {
		if (context.halted) {
			return;
		}
		((Block) getChild(1)).runPending();
	}

	@Override
	public final void cancel() {
		this.aborted = true;
	}
}
