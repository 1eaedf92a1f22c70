/*
 * Lists the route to a server found by name or address, hop by hop, with a running latency total.
 * The lines go either to the console or, appended, to a file. Both paths get the route for the
 * server's IP from the network, pause before each hop, and mark each hop's server as seen.
 */
package app.commands;

import app.errors.PathException;
import app.lexer.TemplateParser;
import app.network.PingResult;
import app.network.Server;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class TraceCommand extends BaseCommand {

    /**
     * Shared source of the random jitter added to each hop's time.
     */
    private static final Random random = new Random();

    TraceCommand() {
        names = new String[] { "trace", "tracer", "tracert" };
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [server] [filename]\n"
                + "grey%%- [server] - IP Address or hostname.\n"
                + "grey%%- Displays the router path between your computer and the specified server.\n"
                + "grey%%- [filename] - Optional add text to a file instead of displaying on screen.\n"
                + "grey%%- You can cancel a trace at any time by using CTRL+X.\n";
    }

    @Override
    public final void execute(boolean silent, String command, String arguments, TemplateParser script) {
        String[] params;
        Server s;
        String file = null;
        // One or two tokens are accepted: the server and an optional output file. Blank input
        // still gives one empty token and reaches the server lookup.
        if ((params = arguments.trim().split(" +")).length > 0 && params.length <= 2) {
            if ((s = console.network.findServer(params[0])) == null) {
                showError(silent, params[0] + " is not responding");
            } else {
                if (params.length == 2) {
                    file = params[1];
                }
                if (file != null) {
                    try {
                        try (BufferedWriter bw = new BufferedWriter(console.imageRoot.openWriter(file, true))) {
                            List<PingResult> list = console.network.getRoute(s.getIp());
                            double total = 0.0D;
                            bw.write("Tracing Route from " + console.network.localNode.toString() + " to " + s + "\n");
                            int layer = 0;
                            for (PingResult item : list) {
                                // Each hop adds its latency plus a jitter of 0 to 49, divided by
                                // ten, to the running total. A hop with latency 120 and jitter 30
                                // adds 15.0, so after hops of 15.0 and 8.0 the second line shows
                                // 23.0 ms.
                                total += (item.latency + random.nextInt(50)) / 10.0D;
                                // The pause grows with the total: at 23.0 the thread sleeps 523 ms
                                // before writing the line.
                                Thread.sleep((long) (total + 500.0D));
                                // Locale.ENGLISH keeps the decimal separator a dot whatever the
                                // default locale is, and the hop number is padded to two
                                // characters.
                                bw.write(String.format(Locale.ENGLISH, "%2d: %s - time=%.1f ms%n", ++layer, item.server.toString(), total));
                                item.server.seen = true;
                            }
                        }
                    } catch (IOException | PathException ioException) {
                        // Errors while opening or writing the file report the file name.
                        showError(silent, "can not write to file " + file);
                    } catch (InterruptedException interruptedException) {
                        // The interrupt flag is restored, and the trace stops at the hop where the
                        // sleep was interrupted.
                        Thread.currentThread().interrupt();
                    }
                } else {
                    traceRoute(s);
                }
            }
        } else {
            runFallback(silent, command, arguments, script);
        }
    }

    /**
     * Console form of the trace, with the same hop timing and seen marking as the file output;
     * each hop is printed as an info line.
     */
    private static void traceRoute(Server s) {
        try {
            List<PingResult> list = console.network.getRoute(s.getIp());
            double total = 0.0D;
            console.printInfo("Tracing Route to " + s);
            int layer = 0;
            for (PingResult item : list) {
                total += (item.latency + random.nextInt(50)) / 10.0D;
                Thread.sleep((long) (total + 500.0D));
                console.printInfo(String.format(Locale.ENGLISH, "%2d: %s - time=%.1f ms", ++layer, item.server.toString(), total));
                item.server.seen = true;
            }
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
        }
    }
}
