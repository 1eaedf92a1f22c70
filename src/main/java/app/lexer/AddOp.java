package app.lexer;

import app.commands.CommandRegistry;
import java.math.BigDecimal;
import java.math.BigInteger;

/** Add operator node */
public final class AddOp extends BinaryOp {

    public AddOp(TemplateParser p) {
        super(p, 14);
    }

    /** 
     * Adds the two topmost values. A String left value is
     * concatenated with the right value. Numeric strings are parsed
     * as BigInteger or BigDecimal, other strings naming a variable
     * are replaced by the variable's value.
     */
    @Override
    public final void execute() throws CommandException {
        
        // Checked before each child and before combining, since a child can set parser.ready and
        // stop evaluation.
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

        // Add left and right
        String result= null;

        // Get left value as Object
        Object left= parser.values[parser.lastIndex - 1];

        // Check for a String
        if(left instanceof String) {

            String buffer= (String) left;

            // Get current value from variable if present
            if(CommandRegistry.getVariable(buffer) != null)
                left= buffer= CommandRegistry.getVariable(buffer).getValue();

            // Check what the type is, BigDecimal or BigInteger
            try {

                // Parse as BigInteger
                left= new BigInteger(buffer);
            } catch(NumberFormatException e) {
                // This is tried only when the text is not an integer: "3" stays a BigInteger and
                // "2.5" becomes a BigDecimal.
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

            // Get right value from variable if present
            String buffer= (String) right;

            // Get current value from variable if present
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

        // Check is left is a String
        if(left instanceof String) {

            // Set result
            result= (String) left + right;
        } else

        // Check for BigInteger left value
        if(left instanceof BigInteger) {
            // A left value still a String was concatenated above with the parsed right value, so
            // "ab" + "007" gives "ab7".
            BigInteger value1= (BigInteger) left;

            // Check for BigInteger right value
            if(right instanceof BigInteger) {
                BigInteger value2= (BigInteger) right;

                // Perform the add operation
                result= value1.add(value2).toString();
            }

            // Check for BigDecimal right value
            if(right instanceof BigDecimal) {
                // Mixed operands are widened to BigDecimal. The larger scale is kept, so 1 +
                // "1.50" gives "2.50".
                BigDecimal value2= (BigDecimal) right;

                // Perform the add operation
                result= new BigDecimal(value1).add(value2).toString();
            }
        } else

        // Check for BigDecimal left value
        if(left instanceof BigDecimal) {
            BigDecimal value1= (BigDecimal) left;

            // Check for BigInteger right value
            if(right instanceof BigInteger) {
                BigInteger value2= (BigInteger) right;

                // Perform the add operation
                result= value1.add(new BigDecimal(value2)).toString();
            }

            // Check for BigDecimal right value
            if(right instanceof BigDecimal) {
                BigDecimal value2= (BigDecimal) right;

                // Perform the add operation
                result= value1.add(value2).toString();
            }
        }

        // result is null when the left value is numeric but the right is not, or when the left is
        // neither a String nor a number. The sum replaces the left operand and the stack shrinks
        // by one.
        if(result != null) {
            // Set result to current register and shift the result to
            // the left register while shifting all other regsiter's 
            // down by 1
            parser.values[--parser.lastIndex]= result;
            return;
        }

        // The message shows the operands after variable lookup and parsing.
        throw new CommandException(this, "Can not add <"+ left.getClass().getSimpleName() +"> "+ left.toString() +" and <"+ right.getClass().getSimpleName() +"> "+ right.toString());
    }
}
