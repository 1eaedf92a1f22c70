/*
 * Evaluates the left then the right operand, each pushing one value on the parser's stack, and
 * replaces those two entries with a Boolean for left >= right. Numeric strings become BigInteger
 * or BigDecimal, and mixed numbers compare as BigDecimal; non-numeric strings compare ignoring
 * case.
 */
package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class GreaterEqualOp extends BinaryOp {
	public GreaterEqualOp(TemplateParser parser) {
		super(parser, 0x0D);
	}

	@Override
	public final void execute() throws CommandException {
		if (parser.ready) return;
		final Node left = getChild(0);
		left.execute();
		if (parser.ready) return;
		final Node right = getChild(1);
		right.execute();
		if (parser.ready) return;
		// The left value sits just below the top, since the right operand was pushed last.
		Object lhs = parser.values[parser.lastIndex - 1];
		if (lhs instanceof final String s) {
			try {
				lhs = new BigInteger(s);
			} catch (NumberFormatException exception) {
				try {
					lhs = new BigDecimal(s);
				} catch (NumberFormatException e) {
					// lhs is not a numeric value
				}
			}
		}
		Object rhs = parser.values[parser.lastIndex];
		if (rhs instanceof final String s) {
			try {
				rhs = new BigInteger(s);
			} catch (NumberFormatException exception) {
				try {
					rhs = new BigDecimal(s);
				} catch (NumberFormatException e) {
					// rhs is not a numeric value
				}
			}
		}
		Boolean result = null;
		if (lhs instanceof final BigInteger i) {
			if (rhs instanceof final BigInteger m) {
				result = i.compareTo(m) >= 0;
			}
			if (rhs instanceof final BigDecimal j) {
				result = (new BigDecimal(i)).compareTo(j) >= 0;
			}
		} else if (lhs instanceof final BigDecimal d) {
			if (rhs instanceof final BigInteger m) {
				result = d.compareTo(new BigDecimal(m)) >= 0;
			}
			if (rhs instanceof final BigDecimal e) {
				result = d.compareTo(e) >= 0;
			}
		} else if (lhs instanceof final String s && rhs instanceof final String t) {
			result = s.compareToIgnoreCase(t) >= 0;
		} else if (lhs instanceof final Comparable<?> value) {
			if (rhs instanceof Comparable<?>) {
				try {
					@SuppressWarnings("unchecked")
					Comparable<Object> o = (Comparable<Object>) value;
					// A mismatched pair, such as a non-numeric string against a number, makes
					// compareTo throw ClassCastException, so both are compared as text instead.
					result = o.compareTo(rhs) >= 0;
				} catch (final ClassCastException exception) {
					result = lhs.toString().compareToIgnoreCase(rhs.toString()) >= 0;
				}
			}
		}
		if (result != null) {
			// Decrementing first writes the result over the left operand, so the stack shrinks by
			// one: with lastIndex 1, the result lands at index 0.
			parser.values[--parser.lastIndex] = result;
		} else {
			parser.values[--parser.lastIndex] = false;
		}
	}
}
