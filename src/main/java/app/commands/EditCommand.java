/*
 * Opens the named image file in the window's editor screen; blank args go to the fallback.
 */
package app.commands;

import app.lexer.TemplateParser;
import java.io.File;

import javax.swing.SwingUtilities;

public final class EditCommand extends BaseCommand {
	EditCommand() {
		names = new String[] { "edit", "script" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s [filename]\n"
				+ "grey%%- [filename] - Edit an existing file - a new file will be created if the\n"
				+ "grey%%- specified file does no exist.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		if (args.trim().equals("")) {
			runFallback(silent, cmd, args, parser);
			return;
		}

		// Path resolution and the screen switch run later on the Swing event thread. execute
		// returns before the editor opens, and a RuntimeException from either step is shown from
		// that thread.
		SwingUtilities.invokeLater(() -> {
			String path = args.trim();
			try {
				File f = console.imageRoot.getFile(path);
				console.window.showEditorScreen(console);
				console.window.editorScreen.openFile(f);
			} catch (RuntimeException e) {
				showError(silent, e.getMessage());
			}
		});
	}
}
