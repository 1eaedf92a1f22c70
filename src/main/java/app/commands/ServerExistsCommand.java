package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.network.Server;

/**
 * Checks whether a particular server exists on the network.
 */
public final class ServerExistsCommand extends ScriptCommand {        
    ServerExistsCommand(){
        names = new String[]{"qping"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s [server]\n" +
               "grey%%- Returns true if the specified server exists on the network,\n" +
               "grey%%- false if it doesn't. The return value is stored in %%%1$s%%.\n";
    }    
    
    @Override
    public final void execute(boolean silent, String commandName, String commandParameters, TemplateParser parser) throws CommandException {
        super.execute(silent, commandName, commandParameters, parser);
                
        Server server;        
        // A null result means no server has the trimmed name, and the stored value becomes false
        // below.
        server = console.network.findServer(commandParameters.trim());        
        // Only a server that was found becomes seen; an unknown name changes nothing.
        if (server != null)
            server.seen = true;
        
        // The variable named after the command holds a Boolean result.
        CommandRegistry.getVariable(commandName).value = (server != null);
    }
}
