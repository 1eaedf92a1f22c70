/*
 * Finds a server by name on the console's network and connects to it on the requested port, or 80
 * if none is given. Argument counts outside one or two go to the fallback.
 */
package app.commands;

import app.lexer.TemplateParser;
import app.network.Server;

public final class ConnectCommand extends BaseCommand {
	ConnectCommand() {
		names = new String[] { "connect", "endconnect" };
		helpText = "white%%Help File: %1$s\n" +
				"blue%%- Usage: %1$s [server] [port]\n" +
				"blue%%- Optional Usage: %1$s [server]:[port]\n" +
				"grey%%- [server] - Attempt a connection to to the server\n" +
				"grey%%- [port] - Optional: Connect to the specified port - default port 80.\n";
	}

	@Override
	public final void execute(boolean silent, String cmdName, String arguments, TemplateParser parser) {
		int port = 80;
		String[] parms = arguments.trim().split(" +");
		if (parms.length > 0 && parms.length <= 2) {
			// The colon form is split again, so "alpha:21" and "alpha 21" both give name "alpha"
			// and port 21.
			if (parms[0].contains(":")) parms = parms[0].split(":");
			String name = parms[0];
			if (parms.length == 2) port = Integer.parseInt(parms[1]);
			Server server = this.console.network.findServer(name);
			if (server != null) {
				// The server is marked as seen before connecting.
				server.seen = true;
				server.connect(port, parser);
			} else {
				this.console.printError("Connect timed out");
			}
		} else {
			runFallback(silent, cmdName, arguments, parser);
		}
	}
}
