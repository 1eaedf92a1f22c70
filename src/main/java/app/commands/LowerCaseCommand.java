/*
 * Lower-cases text and stores the result in the store variable. If the trimmed argument names a
 * variable with a non-null value, that value's string form is used; otherwise the raw argument is
 * used.
 */
package app.commands;

import java.util.Locale;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

/*
 * lcase [variable]
 */
public final class LowerCaseCommand extends ScriptCommand {

	LowerCaseCommand() {
		names = new String[]{"lcase"};
		help = "white%%Help File: %1$s\n" 
			 + "blue%%- Usage: %1$s [text]\n"
             + "grey%%- Returns the same text in lower case.\n"
             + "grey%%- The return value is stored in %%%1$s%%.\n";
	}

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) throws CommandException{
        String arg;
        Variable var = CommandRegistry.getVariable(args.trim());
        // The fallback is args untrimmed, so "lcase  Hello" with no variable named Hello stores "
        // hello", with its leading spaces.
        arg = var != null && var.value != null ? String.valueOf(var.value) : args;
        
        // The input is read before super.execute runs, and the store variable is written only
        // after it returns.
        super.execute(uiAlreadyContacted, store, args, parser);                
                
        // The default locale decides the mapping; in a Turkish locale, for example, "I" becomes a
        // dotless "ı".
        CommandRegistry.getVariable(store).value = arg.toLowerCase(Locale.getDefault());
    }
}
