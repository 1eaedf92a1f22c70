/*
 * Computes left > right: both children run in order, each leaving a value on the parser's stack,
 * and the pair is replaced by one Boolean. Strings holding integers or decimals are parsed first,
 * so "10" > "9" compares as numbers and is true; other strings compare ignoring case.
 */
package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class GreaterOp extends BinaryOp {
	public GreaterOp(TemplateParser parser) {
		super(parser, 0x0B);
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
		// Conversion tries BigInteger first so "42" stays integral; "4.2" fails there and becomes
		// a BigDecimal.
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
				result = i.compareTo(j) > 0;
			}
			// A mixed integer and decimal pair widens the integer: 3 > 2.5 gives true.
			if (rhs instanceof final BigDecimal d) {
				result = (new BigDecimal(i)).compareTo(d) > 0;
			}
		} else if (lhs instanceof final BigDecimal d) {
			if (rhs instanceof final BigInteger i) {
				result = d.compareTo(new BigDecimal(i)) > 0;
			}
			if (rhs instanceof final BigDecimal j) {
				result = d.compareTo(j) > 0;
			}
		} else if (lhs instanceof final String s && rhs instanceof final String t) {
			result = s.compareToIgnoreCase(t) > 0;
		} else if (lhs instanceof final Comparable<?> value) {
			if (rhs instanceof Comparable<?>) {
				try {
					@SuppressWarnings("unchecked")
					Comparable<Object> o = (Comparable<Object>) value;
					result = o.compareTo(rhs) > 0;
				} catch (final ClassCastException exception) {
					result = lhs.toString().compareToIgnoreCase(rhs.toString()) > 0;
				}
			}
		}

		// When no pair matches, such as a number on the left with non-numeric text on the right,
		// result stays null and false is pushed.
		if (result != null) {
			parser.values[--parser.lastIndex] = result;
		} else {
			parser.values[--parser.lastIndex] = false;
		}
	}
}
