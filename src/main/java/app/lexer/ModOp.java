package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

/** Modulo (MOD) operator node */
public final class ModOp extends BinaryOp {

    public ModOp(TemplateParser p) {
        super(p, 18);
    }

    /** 
     * Pushes the remainder of dividing the value below the top by the
     * topmost value; it takes the sign of the dividend. Numeric strings
     * are parsed as BigInteger or BigDecimal.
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
        // A zero divisor throws ArithmeticException.
        String result= compute(left, right, BigInteger::remainder, BigDecimal::remainder);

        // The remainder replaces the left operand and the stack shrinks by one.
        if(result != null) {
            parser.values[--parser.lastIndex]= result;
            return;
        }

        throw new CommandException(this, "Can not divide <"+ left.getClass().getSimpleName() +"> "+ left.toString() +" by <"+ right.getClass().getSimpleName() +"> "+ right.toString());
    }
}
