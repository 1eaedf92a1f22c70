/*
 * Lists a server's open ports, either on screen after a spinner animation or appended to a file.
 * The server is the last hop of the network route to the first argument. The spinner's length
 * comes from each hop's latency plus random jitter. After either path the server is marked as seen
 * and port-scanned.
 */
package app.commands;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.Random;

import app.errors.PathException;
import app.lexer.TemplateParser;
import app.network.PingResult;
import app.network.Server;

/**
 * Scan the specified server.
 */
public final class ScanCommand extends BaseCommand {

	private static final Random random = new Random();

	/* package */ ScanCommand() {
		names = new String[] {"scan"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [server] [filename]\n" +
			"grey%%- [server] - IP Address or hostname.\n" +
			"grey%%- Scan the specified server for open ports.\n" +
			"grey%%- [filename] - Optional add results to a file instead of displaying on screen.\n" +
			"grey%%- You can cancel a %1$s at any time by using CTRL+X.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		final LinkedList list;
		final String[] parts;
		Server server = null;
		double thinkingTime = 0.0;

		// One or two words are accepted, meaning server, or server and filename; empty or longer
		// input goes to the fallback.
		if((parts = arguments.trim().split(" +"))[0].equals("") || parts.length > 2) {
			this.runFallback(silent, commandName, arguments, parser);
			return;
		}

		if(!(list = (LinkedList) this.console.network.getRoute(parts[0])).isEmpty())
			server = ((PingResult) list.getLast()).server;

		// Each hop adds its latency plus 0 to 49, so two hops of 30 and 40 give between 70 and
		// 168.
		if(!list.isEmpty())
			for(final PingResult result : (LinkedList<PingResult>) list)
				thinkingTime += result.latency + random.nextInt(50);
		final int thinkingCounter = (int) thinkingTime;

		if(server == null) {
			this.showError(silent, "Server not found!");
			return;
		}

		if(parts.length == 1) {
			Integer[] portList;
			final String headerLine = "Scanning " + server.getName() + " [" + server.getIp() + "]";
			final Color oldColor = this.console.console.getForeground();
			this.console.setTextColor(ColorCommand.parseColor("info"));
			final char[] status = new char[]{'/', '-', '\\', '|', '-'};
			try {
				portList = server.getPortNumbers();
				this.console.println(headerLine);

				// The spinner runs ports × thinking / 50 frames of 50 ms each; with 3 ports and
				// 100 thinking that is 6 frames, about 300 ms. No ports means no animation.
				for(int i = 0; i < ((portList.length * thinkingCounter) / 50); ++i) {
					//thinking animation
					this.console.replaceInputLine(headerLine + " " + status[i % 5]);
					Thread.sleep(50);
				}
				this.console.replaceInputLine(headerLine);
				this.console.setTextColor(ColorCommand.parseColor("white"));

				for(final Integer port : portList) {
					final String serviceName = server.getService(port);
					this.console.println("Open Port: " + port + " [" + serviceName + "]");
				}

				final int completeCount = portList.length;
				final StringBuilder buffer = new StringBuilder();
				buffer.append("Scan Complete");
				// Builds "Scan Complete [n open port(s) found]", leaving out the bracket when no
				// ports are open and the plural s when exactly one is.
				if(completeCount > 0) {
					buffer.append(" [");
					buffer.append(completeCount);
					buffer.append(" open port");
					if(completeCount > 1)
						buffer.append('s');
					buffer.append(" found]");
				}
				this.console.println(buffer.toString());
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Restores the colour saved before the header, also when the animation was
			// interrupted.
			this.console.setTextColor(oldColor);
		} else writeScanToFile(parts[1], server);

		server.seen = true;
		server.portScanned = true;
	}

	/**
	 * Writes the same lines as the on-screen path without the animation, appending to the file.
	 * Write and path errors are dropped, so no message is shown.
	 */
	private static void writeScanToFile(String filename, Server server) {
		Integer[] portList;

		portList = server.getPortNumbers();
		try(OutputStreamWriter out = console.imageRoot.openWriter(filename, true)) {
			out.write("Scanning " + server.getName() + " [" + server.getIp() + "]:\n");

			for(final Integer port : portList) {
				final String serviceName = server.getService(port);
				out.write("Open Port: " + port + " [" + serviceName + "]" + '\n');
			}

			final int completeCount = portList.length;
			final StringBuilder buffer = new StringBuilder();
			buffer.append("Scan Complete");
			if(completeCount > 0) {
				buffer.append(" [");
				buffer.append(completeCount);
				buffer.append(" open port");
				if(completeCount > 1)
					buffer.append('s');
				buffer.append(" found]");
			}
			buffer.append('\n');
			out.write(buffer.toString());
		} catch(IOException | PathException ignored) {}
	}
}
