package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

/** Subtract operator node */
public final class PowerNode extends BinaryOp {

    public PowerNode(TemplateParser p) {
        super(p, 15);
    }

    /** 
     * Subtracts the topmost value from the one below it. Numeric
     * strings are parsed as BigInteger or BigDecimal.
     */
    @Override
    public final void execute() throws CommandException {

        if(parser.ready)
            return;

        // Execute left
        getChild(0).execute();

        if(parser.ready)
            return;

        // Execute right
        getChild(1).execute();

        if(parser.ready)
            return;

        Object left= toNumber(parser.values[parser.lastIndex - 1]);
        Object right= toNumber(parser.values[parser.lastIndex]);
        String result= null;

        // Mixed operands are widened to BigDecimal
        if(left instanceof BigInteger && right instanceof BigInteger)
            result= ((BigInteger) left).subtract((BigInteger) right).toString();
        else
        if(left instanceof BigInteger && right instanceof BigDecimal)
            result= new BigDecimal((BigInteger) left).subtract((BigDecimal) right).toString();
        else
        if(left instanceof BigDecimal && right instanceof BigInteger)
            result= ((BigDecimal) left).subtract(new BigDecimal((BigInteger) right)).toString();
        else
        if(left instanceof BigDecimal && right instanceof BigDecimal)
            result= ((BigDecimal) left).subtract((BigDecimal) right).toString();

        // The difference replaces the left operand and the stack shrinks by one.
        if(result != null) {
            parser.values[--parser.lastIndex]= result;
            return;
        }

        throw new CommandException(this, "Can not subtract <"+ right.getClass().getSimpleName() +"> "+ right.toString() +" from <"+ left.getClass().getSimpleName() +"> "+ left.toString());
    }

    /**
     * A numeric String becomes a BigInteger or BigDecimal; anything else is kept.
     */
    static Object toNumber(Object value) {
        if(value instanceof String) {
            try {
                return new BigInteger((String) value);
            } catch(NumberFormatException e) {
                try {
                    return new BigDecimal((String) value);
                } catch(NumberFormatException ee) {
                    // Not a number, keep the value
                }
            }
        }
        return value;
    }
}
