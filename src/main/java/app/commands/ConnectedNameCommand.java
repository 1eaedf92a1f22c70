/*
 * Stores the connected server's name in the script variable named after the command.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.network.Server;

public final class ConnectedNameCommand extends ScriptCommand {
	ConnectedNameCommand() {
		names = new String[] { "connectedname" };
		help = "white%%Help File: %1$s\n" +
				"blue%%- Usage: %1$s\n" +
				"grey%%- Returns the IP address that is connected to the running server\n" +
				"grey%%- script. The return value is stored in %%%1$s%%.\n";
	}
	@Override
	public final void execute(boolean silent, String cmdName, String arguments, TemplateParser source) throws CommandException {
		super.execute(silent, cmdName, arguments, source);
		Server server = console.network.connectedServer;
		// With no connected server, the variable keeps whatever value it held before.
		if (server != null) CommandRegistry.getVariable(cmdName).value = server.getName();
	}
}
