package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import java.text.DateFormat;
import java.util.Date;

/**
 * Retrieves the current system time.
 */
public final class GetTimeCommand extends ScriptCommand {    
    GetTimeCommand(){                
        names = new String[]{"gettime"};
        help = "hite%%Help File: %1$s\n" +
                "blue%%- Usage: %1$s\n" +
                "grey%%- Returns the current system time.\n" +
                "grey%%- The return value is stored in %%%1$s%%.\n";
    }                
                
    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters,
                              TemplateParser parser) throws CommandException {
        
        // This command takes no parameters; anything else goes to the fallback handling.
        if (commandParameters.trim().split(" +")[0].length() > 0) {
            // Blank input splits to a single empty string, so only non-blank input reaches this
            // branch.
            executeFallback(silent, commandName, commandParameters, parser);
            return;
        }        
        
        // Let the standard script command do its thing
        super.execute(silent, commandName, commandParameters, parser);

        // getTimeInstance formats the time of day alone, in the default locale's default style.
        CommandRegistry.getVariable(commandName).value = DateFormat.getTimeInstance().format(new Date(System.currentTimeMillis()));        
    }    
}
