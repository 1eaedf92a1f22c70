/*
 * Decides whether the variable named by the argument holds a number and stores the Boolean answer
 * in the store variable. BigDecimal and BigInteger values count as numbers. Strings count when
 * Long or Double can parse them, and every other case gives false.
 */
package app.commands;

import java.math.BigDecimal;
import java.math.BigInteger;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

/*
 * isnumeric variable
 */
public final class IsNumericCommand extends ScriptCommand {

	IsNumericCommand() {
		names = new String[]{"isnumeric"};
		help = "white%%Help File: %1$s\n"
			 + "blue%%- Usage: %1$s [variable]\n"
             + "grey%%- Returns True or False to the variable %%%1$s%%\n"
			 + "grey%%- depending on whether [variable] is a numerical value.\n";
	}

	@Override
	public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) throws CommandException {
        super.execute(uiAlreadyContacted, store, args, parser);
        // The argument is a variable name, not a literal; for example, "isnumeric 12" looks up a
        // variable called 12.
        Variable var = CommandRegistry.getVariable(args.trim());
        boolean result = false;
                
		// A missing variable or a null value leaves result false.
		if (var != null && var.value != null) {
            
            if (var.value instanceof BigDecimal || var.value instanceof BigInteger) {
                result = true;
            } else if (var.value instanceof String){
                String s = (String) var.value;
                try {
                    // Long is tried first, so "42" is accepted here. "1.5" fails and falls through
                    // to Double.
                    Long.parseLong(s);
                    result = true;
                } catch (NumberFormatException nfe) {
                    try {
                        // Double.parseDouble trims whitespace and accepts forms such as "1e3",
                        // "NaN" and "Infinity". " 7" fails Long because of the space, but passes
                        // here.
                        Double.parseDouble(s);
                        result = true;
                    } catch (Exception e){
                        //is not numerical
                    }
                }
            }            
		}
		
        Variable resultVar = CommandRegistry.getVariable(store);
        // The store variable is always set, to true or false, whenever execution gets this far.
        resultVar.value = result;
	}
}
