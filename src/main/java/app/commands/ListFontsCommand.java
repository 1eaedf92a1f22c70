/*
 * Stores the names of all font families reported by the local graphics environment in the variable
 * named after the command, one name per line. The parameters are passed to super.execute but not
 * read otherwise.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import java.awt.GraphicsEnvironment;

/**
 * List the fonts currently installed on the system.
 */
public final class ListFontsCommand extends ScriptCommand {    
    ListFontsCommand(){                
        names = new String[]{"getfonts"};
        help = "white%%Help File: %1$s\n" + 
               "blue%%- Usage: %1$s\n" +
               "grey%%- Returns a List of all installed Fonts\n" +
               "grey%%- The return value is stored in %%%1$s%%.\n";
    }

    @Override    
    public final void execute(final boolean   silent, 
                              final String    command, 
                              final String    parameters,
                              final TemplateParser parser) throws CommandException {
        
        // Let the standard script command do its thing
        super.execute(silent, command, parameters, parser);
        
        // Returns family names rather than individual font faces, so bold and italic variants of
        // one family appear once.
        String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        StringBuilder strBuilder = new StringBuilder();
        // Every name, including the last, gets a trailing newline, so fonts A and B give "A\nB\n",
        // and an empty list gives an empty string.
        for (String fontName : fontList) strBuilder.append(fontName).append("\n");
        
        CommandRegistry.getVariable(command).value = strBuilder.toString();
    }
}
