/*
 * Stores the IP address of the node returned by the network's getCurrentNode in the variable named
 * after the command, after super.execute has run.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.network.Server;

/**
 * Remote system information - IPAddress
 */
public final class RemoteIpCommand extends ScriptCommand {        
    RemoteIpCommand(){
        names = new String[]{"remoteip"};        
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s\n" +
               "grey%%- Returns the IP address of the system with the current\n" +
               "grey%%- running script. The return value is stored in %%%1$s%%.\n";
    }
        
    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters, 
                              TemplateParser parser) throws CommandException {
        // Let the standard script command do its thing
        super.execute(silent, commandName, commandParameters, parser);
        
        // The node is fetched fresh on each call and the parameters are ignored.
        Server server = console.network.getCurrentNode();
        // getIp is called without a null check, so a current node must exist when this runs.
        CommandRegistry.getVariable(commandName).value = server.getIp();
    }
}
