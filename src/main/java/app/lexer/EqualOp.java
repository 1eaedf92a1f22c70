/*
 * Evaluates both operands onto the parser's value stack, then replaces the top two entries with
 * one Boolean telling whether they are equal. Numeric strings are first parsed as BigInteger, else
 * BigDecimal, so numbers compare by value across types. Two other strings compare ignoring case,
 * and other Comparable pairs use compareTo, falling back to case-insensitive text. Any other pair
 * gives false. The parser's ready flag stops the work after each step.
 */
package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

public class EqualOp extends BinaryOp {
	public EqualOp(TemplateParser parser) {
		super(parser, 0x08);
	}

	/**
	 * Lets a subclass reuse this comparison under its own node kind.
	 */
	protected EqualOp(TemplateParser parser, int kind) {
		super(parser, kind);
	}

	@Override
	public void execute() throws CommandException {
		if (parser.ready) return;
		final Node left = getChild(0);
		left.execute();
		if (parser.ready) return;
		if (childCount() == 2) {
			final Node right = getChild(1);
			right.execute();
		} else {
			// With no right operand an empty string is pushed, so two entries still sit on the
			// stack for the code below.
			parser.values[++parser.lastIndex] = "";
		}
		if (parser.ready) return;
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
				result = i.compareTo(j) == 0;
			} if (rhs instanceof final BigDecimal d) {
				// compareTo ignores scale, so "1.0" and "1" count as equal.
				result = (new BigDecimal(i)).compareTo(d) == 0;
			}
		} else if (lhs instanceof final BigDecimal d) {
			if (rhs instanceof final BigInteger j) {
				result = d.compareTo(new BigDecimal(j)) == 0;
			} if (rhs instanceof final BigDecimal e) {
				result = d.compareTo(e) == 0;
			}
		} else if (lhs instanceof final String s && rhs instanceof final String t) {
			result = s.compareToIgnoreCase(t) == 0;
		} else if (lhs instanceof final Comparable<?> value) {
			if (rhs instanceof Comparable<?>) {
				try {
					@SuppressWarnings("unchecked")
					final Comparable<Object> c = (Comparable<Object>) value;
					result = c.compareTo(rhs) == 0;
				} catch (final ClassCastException exception) {
					result = lhs.toString().compareToIgnoreCase(rhs.toString()) == 0;
				}
			}
		}
		if (result != null) parser.values[--parser.lastIndex] = result;
		else parser.values[--parser.lastIndex] = false;
	}
}
