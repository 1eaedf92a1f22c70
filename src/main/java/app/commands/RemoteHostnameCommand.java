/*
 * Stores the name of the node returned by the network's getCurrentNode in the variable named after
 * the command, after super.execute has run.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.network.Server;

/**
 * Remote system information - Hostname
 */
public final class RemoteHostnameCommand extends ScriptCommand {        
    RemoteHostnameCommand(){
        names = new String[]{"remotename"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s\n" +
               "grey%%- Returns the hostname of the system with the current\n" +
               "grey%%- running script. The return value is stored in %%%1$s%%.\n";
    }
        
    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters, 
                              TemplateParser parser) throws CommandException {
        
        // Let the standard script command do its thing
        super.execute(silent, commandName, commandParameters, parser);                

        // The current node is fetched at each call, so the stored name follows whichever node is
        // current at that moment; the parameters are never read.
        Server server = console.network.getCurrentNode();
        // There is no null check, so getCurrentNode must return a server when this runs.
        CommandRegistry.getVariable(commandName).value = server.getName();
    }
}
