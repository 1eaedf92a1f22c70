package app.commands;

import app.lexer.TemplateParser;
import app.network.PingResult;
import app.network.Server;
import java.util.LinkedList;

/**
 * Retrieve information from a particular server. 
 */
public final class ServerInfoCommand extends BaseCommand {    
    ServerInfoCommand(){
        names = new String[]{"info"};
        helpText = "white%%Help File: %1$s\n" +
                   "blue%%- Usage: %1$s [server]\n" +
                   "grey%%- Retrieves information from the specified target [server].\n";
    }        
    
    @Override
    public final void execute(boolean silent, String commandName, String commandParameters, TemplateParser parser) {
        String[] params = commandParameters.trim().split(" +");

        // Blank input splits to [""], so this catches a missing argument. More than one word also
        // goes to dispatcher.
        if (params[0].equals("") || params.length > 1){
            dispatcher.execute(silent, commandName, commandParameters, parser);
            return;
        }
                
        // The last result of the lookup holds the server
        LinkedList<PingResult> pingReports = (LinkedList<PingResult>) console.network.getRoute(params[0]);
        Server server = pingReports.isEmpty() ? null :  pingReports.getLast().server;
        
        if (server == null){
            showError(silent, "Server not found!");
        } else {
            StringBuilder message = new StringBuilder();
            
            message.append("Hostname: ").append(server.getName()).append('\n')
                   .append("IP: ").append(server.getIp()).append('\n')
                   .append("Ports:\n");
            // Ports are listed only when portScanned is set. Otherwise "not scanned yet" is shown.
            if (server.portScanned){
                if (server.getPortNumbers().length == 0){
                    message.append("no open port");
                } else {
                    for (Integer port: server.getPortNumbers())
                        message.append(String.format("% 5d: %s%n", port, server.getService(port)));                        
                }
            } else {
                message.append("not scanned yet");
            }
                
            showMessage(silent, message.toString());
            // seen is set only for a found server, after its information is shown.
            server.seen = true;
        }
    }    
}
