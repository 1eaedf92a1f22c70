/*
 * Pushes whether left < right by evaluating both child nodes onto the parser's value stack, then
 * collapsing the two entries into one Boolean. Numeric strings become BigInteger or BigDecimal, so
 * "9" < "10" is true, whereas a text comparison ignoring case would put "10" first.
 */
package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class LessOp extends BinaryOp {
	public LessOp(TemplateParser parser) {
		super(parser, 0x0A);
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
		// Only String values are converted; a value that is already numeric or of another type is
		// left as it is.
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
			if (rhs instanceof final BigInteger j) {
				result = i.compareTo(j) < 0;
			}
			if (rhs instanceof final BigDecimal d) {
				// An integer is widened to BigDecimal to meet a decimal: 2 < 2.5 gives true.
				result = (new BigDecimal(i)).compareTo(d) < 0;
			}
		} else if (lhs instanceof final BigDecimal d) {
			if (rhs instanceof final BigInteger j) {
				result = d.compareTo(new BigDecimal(j)) < 0;
			}
			if (rhs instanceof final BigDecimal e) {
				result = d.compareTo(e) < 0;
			}
		} else if (lhs instanceof final String s && rhs instanceof final String t) {
			result = s.compareToIgnoreCase(t) < 0;
		} else if (lhs instanceof final Comparable<?> value) {
			if (rhs instanceof Comparable<?>) {
				try {
					@SuppressWarnings("unchecked")
					Comparable<Object> o = (Comparable<Object>) value;
					result = o.compareTo(rhs) < 0;
				} catch (final ClassCastException exception) {
					result = lhs.toString().compareToIgnoreCase(rhs.toString()) < 0;
				}
			}
		}
		// A pair matching no branch leaves result null and is recorded as false, so a completed
		// evaluation shrinks the stack by exactly one.
		if (result != null) {
			parser.values[--parser.lastIndex] = result;
		} else {
			parser.values[--parser.lastIndex] = false;
		}
	}
}
