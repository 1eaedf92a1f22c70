package lex;

/**
 * Root node of the compilation tree.
 * ExecutionException identifies this class by its name in stack traces.
 */
public class n extends Command {

	public n(ExecutionContext context) {
		super(context, 0);
	}

	@Override
	public final String render() {
		// The root renders only its single child.
		return getChild(0).render();
	}

	@Override
	public final void execute() throws ExecutionException {
		if (context.halted) {
			return;
		}
		try {
			getChild(0).execute();
		} catch (NumberFormatException e) {
			throw new ExecutionException(this, e.getMessage());
		}
	}
}
