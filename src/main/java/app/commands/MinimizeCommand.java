package app.commands;

import app.lexer.TemplateParser;

import com.fenrozo.Application;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * The minimize command ("min", "minimize").
 */
public final class MinimizeCommand extends BaseCommand {
	
	/**
	 * Instantiates a new MinimizeCommand object.
	 */
    MinimizeCommand() {
	    names = new String[] { "min", "minimize" };
		helpText = "white%%Help File: %1$s\n"
				+ "blue%%- Usage: %1$s\n"
				+ "grey%%- Minimize the game screen.\n";
	}

    /**
     * Executes the "min"/"minimize" command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) {
		// The frame state is changed on the event thread. Only an Application ancestor is
		// iconified. Any other container is left alone, and arguments are ignored.
		SwingUtilities.invokeLater(() -> {
			Container c = console.window.getTopLevelAncestor();
			if (c instanceof Application) {
				((Application) c).setExtendedState(Frame.ICONIFIED);
			}
	    });
	}
}
