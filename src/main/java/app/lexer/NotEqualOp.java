package app.lexer;

/**
 * Pushes true when the operands differ and false when they are equal, by the rules of EqualOp.
 */
public final class NotEqualOp extends EqualOp {
	public NotEqualOp(TemplateParser parser) {
		super(parser, 0x09);
	}

	@Override
	public final void execute() throws CommandException {
		super.execute();
		// EqualOp leaves a Boolean in place of the two operands; != is its negation.
		if (!parser.ready) parser.values[parser.lastIndex] = !(Boolean) parser.values[parser.lastIndex];
	}
}
