/*
 * Runs its single operand and converts the top value with BinaryOp.toNumber. The value is then
 * replaced in place by its negation as a String, so the stack depth stays the same.
 */
package app.lexer;

import java.math.BigDecimal;
import java.math.BigInteger;

/** Unary minus node */
public final class NegateNode extends Node {

    public NegateNode(TemplateParser p) {
        super(p, 19);
    }

    @Override
    public final String render() {
        // Gives back the source tokens with their spacing and comments instead of rebuilding the
        // text.
        return renderTokens();
    }

    /** 
     * Negates the topmost value in place. Numeric strings are parsed
     * as BigInteger or BigDecimal.
     */
    @Override
    public final void execute() throws CommandException {

        if(parser.ready)
            return;

        // Execute the operand
        getChild(0).execute();

        if(parser.ready)
            return;

        Object value= BinaryOp.toNumber(parser.values[parser.lastIndex]);

        // A BigInteger 5 gives "-5", and a BigDecimal 1.50 keeps its scale and gives "-1.50". Any
        // other value throws.
        if(value instanceof BigInteger)
            parser.values[parser.lastIndex]= ((BigInteger) value).negate().toString();
        else
        if(value instanceof BigDecimal)
            parser.values[parser.lastIndex]= ((BigDecimal) value).negate().toString();
        else
            throw new CommandException(this, "Can not negate <"+ value.getClass().getSimpleName() +"> "+ value.toString());
    }
}
