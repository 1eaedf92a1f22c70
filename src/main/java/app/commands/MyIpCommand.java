package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.network.Server;

/**
 * Retrieves your current IP Address, the IP of the machine you are using.
 */
public final class MyIpCommand extends ScriptCommand {    
    MyIpCommand(){    
        names = new String[]{"getmyip"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage: %1$s\n" +
               "grey%%- Returns your current IP Address.\n" +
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
        // The IP is stored exactly as getIp returns it.
        CommandRegistry.getVariable(commandName).value = localServer.getIp();    
    }    
}
