package app.lexer;

import app.commands.CommandRegistry;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/** Divide operator node */
public final class DivideOp extends BinaryOp {

    public DivideOp(TemplateParser p) {
        super(p, 17);
    }

    /** 
     * Divides the two topmost values. Numeric strings are parsed
     * as BigInteger or BigDecimal, other strings naming a variable
     * are replaced by the variable's value.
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

        // Divide left by right
        String result= null;

        // Get left value as Object
        Object left= parser.values[parser.lastIndex - 1];

        // Check for a String
        if(left instanceof String) {

            // Get left from variable if present
            String buffer= (String) left;
            // The variable's value, not its name, is parsed below.
            if(CommandRegistry.getVariable(buffer) != null)
                left= buffer= CommandRegistry.getVariable(buffer).getValue();

            // Check what the type is, BigDecimal or BigInteger
            try {

                // Parse as BigInteger
                left= new BigInteger(buffer);
            } catch(NumberFormatException e) {
                try {
                    // Parse as BigDecimal
                    left= new BigDecimal(buffer);
                } catch(NumberFormatException ee) {
                    // Not a number, keep the value
                }
            }
        }

        // Get right value as Object
        Object right= parser.values[parser.lastIndex];

        // Check for a String
        if(right instanceof String) {

            // Get right from variable if present
            String buffer= (String) right;
            if(CommandRegistry.getVariable(buffer) != null)
                right= buffer= CommandRegistry.getVariable(buffer).getValue();

            // Check what the type is, BigDecimal or BigInteger
            try {

                // Parse as BigInteger
                right= new BigInteger(buffer);
            } catch(NumberFormatException e) {
                try {
                    // Parse as BigDecimal
                    right= new BigDecimal(buffer);
                } catch(NumberFormatException ee) {
                    // Not a number, keep the value
                }
            }
        }

        // Check for BigInteger left value
        if(left instanceof BigInteger) {
            // BigInteger division truncates toward zero, so 7 / 2 gives "3" and -7 / 2 gives "-3".
            // A zero divisor throws ArithmeticException.
            BigInteger value1= (BigInteger) left;

            // Check for BigInteger right value
            if(right instanceof BigInteger) {
                BigInteger value2= (BigInteger) right;

                // Perform the divide operation
                result= value1.divide(value2).toString();
            }

            // Check for BigDecimal right value
            if(right instanceof BigDecimal) {
                // The result keeps the dividend's scale, which is 0 for an integer, so 7 / "2.0"
                // gives "4" (3.5 rounded half up).
                BigDecimal value2= (BigDecimal) right;

                // Perform the divide operation
                result= new BigDecimal(value1).divide(value2, RoundingMode.HALF_UP).toString();
            }
        } else

        // Check for BigDecimal left value
        if(left instanceof BigDecimal) {
            BigDecimal value1= (BigDecimal) left;

            // Check for BigInteger right value
            if(right instanceof BigInteger) {
                BigInteger value2= (BigInteger) right;

                // Perform the divide operation
                result= value1.divide(new BigDecimal(value2), RoundingMode.HALF_UP).toString();
            }

            // Check for BigDecimal right value
            if(right instanceof BigDecimal) {
                // The scale follows the left operand, so 1.0 / 3 gives "0.3" and 1.00 / 3 gives
                // "0.33".
                BigDecimal value2= (BigDecimal) right;

                // Perform the divide operation
                result= value1.divide(value2, RoundingMode.HALF_UP).toString();
            }
        }

        // result is null unless both operands are numbers. The quotient replaces the left operand
        // and the stack shrinks by one.
        if(result != null) {
            // Set result on current register and shift down 1
            // logically moving up the right register.
            parser.values[--parser.lastIndex]= result;
            return;

        }

        // The message shows the operands after variable lookup and parsing.
        throw new CommandException(this, "Can not divide <"+ left.getClass().getSimpleName() +"> "+ left.toString() +" and <"+ right.getClass().getSimpleName() +"> "+ right.toString());
    }
}
