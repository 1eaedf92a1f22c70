package app.commands;

import app.lexer.TemplateParser;

import app.network.PingResult;
import app.network.Server;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

/**
 * The PING command.
 */
public final class PingCommand extends BaseCommand {

	/** The random generator. */
	private static final Random random = new Random();

	/**
	 * Instantiates a new PingCommand object.
	 */
	PingCommand() {
		names = new String[] { "ping" };
		helpText = "white%%Help File: %1$s\n" + "blue%%- Usage: %1$s [server]\n"
				+ "grey%%- [server] - See if the server exists or resolve its hostname.\n"
				+ "grey%%- You can cancel a ping at any time by using CTRL+X.null\n";
	}

	/**
	 * Executes the "ping" command.
	 *
	 * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) {
		arguments = arguments.trim();

		// The last hop is the target. An empty trace gives a placeholder built from "unknown"
		// values.
		LinkedList<PingResult> traceroute = (LinkedList<PingResult>) console.network.getRoute(arguments);
		Server server = !traceroute.isEmpty() ? traceroute.getLast().server : new Server("unknown", "unknown");
		// The target is marked as seen even when unreachable or only a placeholder.
		server.seen = true;
		// The total latency is the sum over all hops.
		double latency = 0.0;
		if (!traceroute.isEmpty()) {
			for (PingResult result : traceroute) {
				latency += result.latency;
			}
		}

		showMessage(silent, "Pinging " + server);
		try {
			// There are always five lines. An unknown IP waits 1 s before each timeout.
			for (int i = 0; i < 5; i++) {
				if (server.getIp().equals("unknown")) {
					Thread.sleep(1000);
					showMessage(silent, "Request Timed Out");
				} else {
					// Reply time = (int) total latency / 10 + 0.0 to 9.9 + 5. For example, a total
					// of 123.7 gives 12.3 + 5 plus noise, so 17.3 to 27.2 ms.
					float ping = (int) latency / 10f + random.nextInt(100) / 10f + 5;
					{
						// Waits the shown time plus 500 ms before each reply.
						Thread.sleep((long) (ping + 500));
					}
					showMessage(silent, String.format(Locale.ENGLISH, "Replying from %s - time=%.1f ms", server, ping));
				}
			}
		} catch (InterruptedException e) {
			// An interrupt stops the remaining replies and restores the interrupt flag.
			Thread.currentThread().interrupt();
		}
	}
}
