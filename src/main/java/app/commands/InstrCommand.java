/*
 * Takes two variable names, reads both values and stores in the command's variable the 1-based
 * position of the second text inside the first, ignoring case, or 0 when it is absent. A wrong
 * parameter count, or a variable that is missing or has a null value, hands the whole call to
 * executeFallback before super.execute runs.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.math.BigInteger;

/**
 * Finds the position of one variable's text inside another variable's text.
 */
public final class InstrCommand extends ScriptCommand {    
    InstrCommand(){
        names = new String[]{"instr"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s [$variable_1] [$variable_2]\n" +
               "grey%%- If the string [$variable_2] is contained in the string [$variable_1] the\n" +
               "grey%%- return value will be the position in [$variable_1] where [$variable_2]\n" +
               "grey%%- begins, otherwise return is 0. The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters,
                              TemplateParser parser) throws CommandException{
        
        String[] params = commandParameters.trim().split(" +");
        // Exactly two space-separated names are needed; "a" or "a b c" goes to the fallback.
        if (params.length != 2) {
            executeFallback(silent, commandName, commandParameters, parser);
            return;
        }
        
        Variable var;
        String   arg1;
        String   arg2;                        
        
        // getVariable is called twice: once to test for null, then again inside the assignment so
        // its value can be checked and read.
        if (CommandRegistry.getVariable(params[0]) != null && (var = CommandRegistry.getVariable(params[0])).value != null)
            arg1 = var.getValue();
        else {
            executeFallback(silent, commandName, commandParameters, parser);
            return;
        }
        
        if (CommandRegistry.getVariable(params[1]) != null && (var = CommandRegistry.getVariable(params[1])).value != null)
            arg2 = var.getValue();
        else {
            executeFallback(silent, commandName, commandParameters, parser);
            return;
        }       
        
        // Reached only after both variables have passed their checks, so a failed check never runs
        // super.execute.
        super.execute(silent, commandName, commandParameters, parser);
        
        // indexOf returns -1 when there is no match, so adding 1 gives 0. Finding "cd" in "abcd"
        // returns index 2, so 3 is stored. An empty second text gives 1.
        long found = arg1.toLowerCase().indexOf(arg2.toLowerCase()) + 1L;
        CommandRegistry.getVariable(commandName).value = BigInteger.valueOf(found);
    }    
}
