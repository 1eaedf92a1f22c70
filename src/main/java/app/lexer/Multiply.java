package app.lexer;

import app.commands.CommandRegistry;
import java.math.BigDecimal;
import java.math.BigInteger;

/** Multiply operator node */
public final class Multiply extends BinaryOp {

    public Multiply(TemplateParser p) {
        super(p, 16);
    }

    /** 
     * Multiplies the two topmost values. Numeric strings are parsed
     * as BigInteger or BigDecimal, other strings naming a variable
     * are replaced by the variable's value.
     */
    @Override
    public final void execute() throws CommandException {
        
        // parser.ready is checked before each child runs and again before combining, because
        // executing a child can set it. Once it is set, nothing more is evaluated and the value
        // stack stays as the child left it.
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

        // Multiply left and right
        String result= null;

        // Get left value as Object
        Object left= parser.values[parser.lastIndex - 1];

        // Check for a String
        if(left instanceof String) {

            // Get current value from variable if present
            String buffer= (String) left;

            // Check is variable exists then get its current value
            if(CommandRegistry.getVariable(buffer) != null)
                left= buffer= CommandRegistry.getVariable(buffer).getValue();

            // Check what the type is, BigDecimal or BigInteger
            try {

                // Parse as BigInteger
                left= new BigInteger(buffer);
            } catch(NumberFormatException e) {
                // This is tried only when the text is not an integer, so "12" stays a BigInteger
                // while "1.5" or "1e3" becomes a BigDecimal.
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

            // Get current value from variable if present
            String buffer= (String) right;

            // Check is variable exists then get its current value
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
            // Two integers multiply exactly at any size. A mixed pair is widened to BigDecimal, so
            // 3 * "1.5" gives "4.5".
            BigInteger value1= (BigInteger) left;

            // Check for BigInteger right value
            if(right instanceof BigInteger) {
                BigInteger value2= (BigInteger) right;

                // Perform the multiply operation
                result= value1.multiply(value2).toString();
            }

            // Check for BigDecimal right value
            if(right instanceof BigDecimal) {
                BigDecimal value2= (BigDecimal) right;

                // Perform the multiply operation
                result= new BigDecimal(value1).multiply(value2).toString();
            }
        } else

        // Check for BigDecimal left value
        if(left instanceof BigDecimal) {
            BigDecimal value1= (BigDecimal) left;

            // Check for BigInteger right value
            if(right instanceof BigInteger) {
                BigInteger value2= (BigInteger) right;

                // Perform the multiply operation
                result= value1.multiply(new BigDecimal(value2)).toString();
            }

            // Check for BigDecimal right value
            if(right instanceof BigDecimal) {
                BigDecimal value2= (BigDecimal) right;

                // Perform the multiply operation
                result= value1.multiply(value2).toString();
            }
        }

        // result stays null unless both operands ended up as BigInteger or BigDecimal. The two
        // operands sit at lastIndex-1 and lastIndex. The product replaces the left one and
        // lastIndex drops by one. The result is stored as a String, so a later operator parses it
        // again.
        if(result != null) {
            // Set result on current register and shift down 1
            // logically moving up the right register.
            parser.values[--parser.lastIndex]= result;
            return;

        }

        // The message shows both operands after variable lookup and number parsing, with their
        // runtime types.
        throw new CommandException(this, "Can not multiply <"+ left.getClass().getSimpleName() +"> "+ left.toString() +" and <"+ right.getClass().getSimpleName() +"> "+ right.toString());
    }
}
