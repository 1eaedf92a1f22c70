package app.commands;

import app.lexer.TemplateParser;

import com.fenrozo.gui.ScreenManager;

import javax.swing.SwingUtilities;

/**
 * The NETWORKVIEWER / NV command.
 */
public final class NetworkViewerCommand extends BaseCommand {
    
    /**
     * Instantiates a new NetworkViewer command object.
     */
    NetworkViewerCommand() {
		names = new String[] { "networkviewer", "nv" };
		helpText = "white%%Help File: %1$s\n"
				+ "blue%%- Usage: %1$s\n"
				+ "grey%%- opens the network viewer.\n"
				+ "grey%%- press ESC to close.\n";
	}

    /**
     * Executes the NetworkViewer command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, final String command, final String arguments, final TemplateParser scriptEngine) {
		// "reload", in any letter case, reloads the network from its file instead of opening the
		// screen. Any other argument is ignored.
		if ("reload".equalsIgnoreCase(arguments.trim())) {
			console.network.reload();
		} else {
			// Panels are swapped on the event thread. The console is hidden, then networkScreen
			// is shown, focused and refreshed.
			SwingUtilities.invokeLater(() -> {
		        final ScreenManager parent = console.window;
		        console.setVisible(false);
		        parent.networkScreen.setVisible(true);
		        parent.networkScreen.requestFocusInWindow();
		        console.window.networkScreen.buildGraph();
			});
		}
	}
}
