/*
 * Looks up a server by the IP address given as the parameter and stores that server's name in the
 * variable named after the command. super.execute runs first, before the lookup.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.network.Server;

/**
 * Retrieves the hostname of a server based on its IP Address.
 */
public final class HostnameLookupCommand extends ScriptCommand {    
    HostnameLookupCommand(){        
        names = new String[]{"gethostnamefromip"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s [IP Address]\n" +
               "grey%%- Returns the hostname of the specified IP Address.\n" +
               "grey%%- The return value is stored in %%%1$s%%.\n";
    }                

    @Override
    public final void execute(final boolean silent, 
                              final String commandName, 
                              final String commandParameters,
                              final TemplateParser parser) throws CommandException {
        
        super.execute(silent, commandName, commandParameters, parser);               
                
        // The parameter is trimmed, so surrounding spaces do not change which server matches.
        Server server = console.network.findServerByIp(commandParameters.trim());
        // An address that matches no server stores an empty string rather than null.
        CommandRegistry.getVariable(commandName).value = (server == null) ? "" : server.getName();
    }
}
