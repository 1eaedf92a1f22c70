/*
 * Stores the name of the network's local node in the variable named after the command, after
 * super.execute has run.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.network.Server;

/**
 * Retrieves your current hostname.
 */
public final class MyHostnameCommand extends ScriptCommand {    
    MyHostnameCommand(){        
        names = new String[]{"getmyhostname"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s\n" +
               "grey%%- Returns your current hostname.\n" +
               "grey%%- The return value is stored in %%%1$s%%.\n";
    }        
    
    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters, 
                              TemplateParser parser) throws CommandException {
        
        super.execute(silent, commandName, commandParameters, parser);
        
        // localNode is read directly at call time. This command never reads its parameters.
        Server localServer = console.network.localNode;        
        // Unlike the lookup commands, no empty-string default is applied. localNode has to be
        // non-null here, because getName is called on it without a check.
        CommandRegistry.getVariable(commandName).value = localServer.getName();
    }
}
