/*
 * Finds a server by the hostname given as the parameter and stores its IP address in the variable
 * named after the command, after super.execute has run.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.network.Server;

/**
 * Retrieves a server's IP Address based on its hostname.
 */
public final class IpLookupCommand extends ScriptCommand {
    IpLookupCommand(){        
        names = new String[]{"getipfromhostname"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s [hostname]\n" +
               "grey%%- Returns the IP Address of the specified hostname.\n" +
               "grey%%- The return value is stored in %%%1$s%%.\n";
    }        
    
    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters, 
                              TemplateParser parser) throws CommandException {
        
        super.execute(silent, commandName, commandParameters, parser);

        // Trimming keeps surrounding spaces from affecting the hostname match.
        Server server = console.network.findServerByHostname(commandParameters.trim());
        // A hostname that matches no server stores an empty string instead of null.
        CommandRegistry.getVariable(commandName).value = (server==null) ? "" : server.getIp();
    }
}
