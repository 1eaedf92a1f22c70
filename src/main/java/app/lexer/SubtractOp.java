package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

/** Subtract operator node */
public final class SubtractOp extends BinaryOp {

    public SubtractOp(TemplateParser p) {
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
        String result= compute(left, right, BigInteger::subtract, BigDecimal::subtract);

        // The difference replaces the left operand and the stack shrinks by one.
        if(result != null) {
            parser.values[--parser.lastIndex]= result;
            return;
        }

        throw new CommandException(this, "Can not subtract <"+ right.getClass().getSimpleName() +"> "+ right.toString() +" from <"+ left.getClass().getSimpleName() +"> "+ left.toString());
    }
}
