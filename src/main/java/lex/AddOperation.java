/*
 * Adds the two values that the operand nodes push onto the context's value stack, and replaces
 * both with one String result. Each String operand that names a screen variable is first swapped
 * for that variable's value. It is then parsed as a BigInteger, or as a BigDecimal if that fails.
 * A left operand that stays non-numeric turns the operation into string concatenation.
 */
package lex;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class AddOperation extends BinaryOperation {

	public AddOperation(ExecutionContext context) {
		super(context, 14);
	}

	@Override
	public final void execute() throws ExecutionException {

		if (context.halted)
			return;

		getChild(0).execute();

		if (context.halted)
			return;

		getChild(1).execute();

		if (context.halted)
			return;

		BigDecimal decimal;
		BigInteger integer;
		String result = null;
		Object left;

		// The left operand sits one below the top, because child 0 pushed first and child 1 pushed
		// last.
		if ((left = context.values[context.valueTop - 1]) instanceof String) {

			String s = (String) left;

			if (Environment.screenManager.findVariable(s) != null) {

				Variable v = Environment.screenManager.findVariable(s);
				
				left = v.evaluate();
				s = String.valueOf(left);
			}

			// Integer parsing comes first, so "7" stays an exact BigInteger, "7.5" becomes a
			// BigDecimal and "abc" stays as it was.
			try {
				left = new BigInteger(s);
			} catch (final NumberFormatException e) {

				try {
					left = new BigDecimal(s);
				} catch (final NumberFormatException e1) {
					// keep as string
				}
			}
		}

		Object right = context.values[context.valueTop];

		if (right instanceof String) {

			String s = (String) right;

			if (Environment.screenManager.findVariable(s) != null) {

				Variable v = Environment.screenManager.findVariable(s);
				
				right = v.evaluate();
				s = String.valueOf(right);
			}

			try {
				right = new BigInteger(s);
			} catch (final NumberFormatException e) {

				try {
					right = new BigDecimal(s);
				} catch (final NumberFormatException e1) {
					// keep as string
				}
			}
		}

		if (left instanceof String) {

			result = "" + left + right;

		} else if (left instanceof BigInteger) {

			integer = (BigInteger) left;

			if (right instanceof BigInteger) {
				result = integer.add((BigInteger) right).toString();
			}

			if (right instanceof BigDecimal) {
				// Mixed kinds widen the integer, so "12" plus "0.5" gives "12.5".
				result = new BigDecimal(integer)
						.add((BigDecimal) right).toString();
			}
		} else if (left instanceof BigDecimal) {

			decimal = (BigDecimal) left;

			if (right instanceof BigInteger) {
				result = decimal.add(new BigDecimal((BigInteger) right))
						.toString();
			}

			if (right instanceof BigDecimal) {

				result = decimal.add((BigDecimal) right).toString();
			}
		}

		// result stays null when a number meets a non-numeric right side, or when the left side is
		// neither a String nor a number.
		if (result != null) {

			// The pre-decrement writes over the left operand's slot and drops the right one, a net
			// pop of one.
			context.values[--context.valueTop] = result;

		} else {

			throw new ExecutionException(this, "Can not add <"
					+ left.getClass().getSimpleName() + "> " + left.toString() + " and <"
					+ right.getClass().getSimpleName() + "> " + right.toString());
		}
	}
}
