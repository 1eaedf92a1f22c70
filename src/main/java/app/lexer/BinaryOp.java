package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.function.BinaryOperator;

public class BinaryOp extends Node {
	public BinaryOp(TemplateParser parser, int nodeKind) {
		super(parser, nodeKind);
	}

	/**
	 * Rebuilds the source text from the left operand's first token through the right operand's end,
	 * brackets included.
	 */
	@Override
	public final String render() {
		return renderTokens();
	}

	/**
	 * A numeric String becomes a BigInteger or BigDecimal; anything else is kept.
	 */
	static Object toNumber(Object value) {
		if (value instanceof String s) {
			try {
				return new BigInteger(s);
			} catch (NumberFormatException e) {
				try {
					return new BigDecimal(s);
				} catch (NumberFormatException ee) {
					// Not a number, keep the value
				}
			}
		}
		return value;
	}

	/**
	 * Applies the operation to two numbers, widening a mixed pair to BigDecimal. Answers null when
	 * either operand is no number.
	 */
	static String compute(Object left, Object right, BinaryOperator<BigInteger> onIntegers,
			BinaryOperator<BigDecimal> onDecimals) {
		if (left instanceof BigInteger l && right instanceof BigInteger r) return onIntegers.apply(l, r).toString();
		BigDecimal l = left instanceof BigInteger i ? new BigDecimal(i) : left instanceof BigDecimal d ? d : null;
		BigDecimal r = right instanceof BigInteger i ? new BigDecimal(i) : right instanceof BigDecimal d ? d : null;
		return l == null || r == null ? null : onDecimals.apply(l, r).toString();
	}
}
