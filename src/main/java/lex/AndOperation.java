/*
 * Evaluates short-circuit AND over Boolean values on the value stack.
 */
package lex;

public final class AndOperation extends BinaryOperation {

	public AndOperation(ExecutionContext context) {
		super(context, 7);
	}

	@Override
	public final void execute() throws ExecutionException {

		if (context.halted)
			return;

		getChild(0).execute();

		if (context.halted)
			return;

		/* Handle false for && */
		if (!(((Boolean) context.values[context.valueTop]))
				.booleanValue()) {
			// A false left side becomes the result, and child 1 never runs.
			context.values[context.valueTop] = Boolean.FALSE;
			return;
		}

		getChild(1).execute();

		if (context.halted)
			return;

		// valueTop drops first, so the left value is at valueTop and the right one is just above
		// it.
		context.values[--context.valueTop] = ((Boolean) context.values[context.valueTop])
				.booleanValue()
				&& ((Boolean) context.values[context.valueTop + 1])
						.booleanValue();
	}
}
