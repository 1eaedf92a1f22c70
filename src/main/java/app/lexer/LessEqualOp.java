/*
 * Reduces the top two stack entries to a Boolean for left <= right after running both child nodes,
 * stopping wherever the parser's ready flag comes up. Numbers compare by value, so "2.50" <= 2.5
 * is true; non-numeric strings compare ignoring case, so "abc" <= "ABC" is true.
 */
package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class LessEqualOp extends BinaryOp {
	public LessEqualOp(TemplateParser parser) {
		super(parser, 0x0C);
	}

	@Override
	public final void execute() throws CommandException {
		if (parser.ready)
			return;
		final Node left = getChild(0);
		left.execute();
		if (parser.ready)
			return;
		final Node right = getChild(1);
		right.execute();
		if (parser.ready)
			return;
		// Index lastIndex - 1 holds the left operand; the right is on top.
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
				result = i.compareTo(j) <= 0;
			}
			if (rhs instanceof final BigDecimal d) {
				result = (new BigDecimal(i)).compareTo(d) <= 0;
			}
		} else if (lhs instanceof final BigDecimal d) {
			if (rhs instanceof final BigInteger j) {
				result = d.compareTo(new BigDecimal(j)) <= 0;
			}
			if (rhs instanceof final BigDecimal e) {
				result = d.compareTo(e) <= 0;
			}
		} else if (lhs instanceof final String s && rhs instanceof final String t) {
			result = s.compareToIgnoreCase(t) <= 0;
		} else if (lhs instanceof final Comparable<?> value) {
			if (rhs instanceof Comparable<?>) {
				try {
					@SuppressWarnings("unchecked")
					Comparable<Object> m = (Comparable<Object>) value;
					// Same-type values such as two Booleans compare naturally; a type clash throws
					// and the text forms are compared instead.
					result = m.compareTo(rhs) <= 0;
				} catch (final ClassCastException exception) {
					result = lhs.toString().compareToIgnoreCase(rhs.toString()) <= 0;
				}
			}
		}
		// The write first drops the index by one, so the two operands become one result.
		if (result != null) {
			parser.values[--parser.lastIndex] = result;
		} else {
			// Pairs that no branch handles push false instead of null.
			parser.values[--parser.lastIndex] = false;
		}
	}
}
