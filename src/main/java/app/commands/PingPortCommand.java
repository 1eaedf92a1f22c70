package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

import app.network.Server;

/**
 * This class initializes the Command PingPort ("pingport").
 */
public final class PingPortCommand extends ScriptCommand {
	
   /**
    * Instantiates a new PingPort command object.
    */
    PingPortCommand() {
		names = new String[] { "pingport" };
		help = "white%%Help File: %1$s\n"
		    + "blue%%- Usage: %1$s [server] [port]\n"
		    + "grey%%- Returns 'true' or 'false' depeding on if the specified [port] on\n"
		    + "grey%%- the specified [server] is open. The return value is stored in %%%1$s%%.\n"; 			    
	}
	
    /**
     * Executes the PingPort command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) throws CommandException {
		// The base call runs before the argument check, so it runs even when the arguments are
		// rejected.
		super.execute(silent, command, arguments, scriptEngine);
		String[] args; boolean open = false;
		// anything but exactly two args goes to the fallback
		if ((args = arguments.trim().split(" +")).length != 2) {
			executeFallback(silent, command, arguments, scriptEngine);
			return;
		}
		// The variable stays false unless the server is found and has a service on the given
		// numeric port.
		Server server = console.network.findServer(args[0]);
		if (server != null) {
			try {
				// A non-numeric port leaves the result false.
				if (server.getService(Integer.valueOf(args[1])) != null) { open = true; }
			} catch (NumberFormatException ignore) {}
		}
		(CommandRegistry.getVariable(command)).value = open;
	}
}
