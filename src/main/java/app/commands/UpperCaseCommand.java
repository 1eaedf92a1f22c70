/*
 * Upper-cases text and stores the result in the store variable. If the trimmed argument names a
 * variable with a non-null value, that value's string form is used; otherwise the raw argument is
 * used.
 */
package app.commands;

import java.util.Locale;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

/*
 * ucase variable
 */
public final class UpperCaseCommand extends ScriptCommand {

	UpperCaseCommand() {
		names = new String[]{"ucase"};
		help = "white%%Help File: %1$s\n" 
			 + "blue%%- Usage: %1$s [text]\n"
             + "grey%%- Returns the same text in upper case.\n"
             + "grey%%- The return value is stored in %%%1$s%%.\n";
	}

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) throws CommandException{
        String arg;
        Variable var = CommandRegistry.getVariable(args.trim());
        // The fallback is args untrimmed, so "ucase  hi" with no variable named hi stores "  HI",
        // with its spacing kept.
        arg = var != null && var.value != null ? String.valueOf(var.value) : args;
        
        super.execute(uiAlreadyContacted, store, args, parser);                
                
        // The default locale decides the mapping; in a Turkish locale, for example, "i" becomes a
        // dotted "İ".
        CommandRegistry.getVariable(store).value = arg.toUpperCase(Locale.getDefault());
    }
}
