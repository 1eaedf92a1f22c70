package app.commands;

import app.lexer.TemplateParser;

import com.fenrozo.gui.ConsolePanel;

import java.io.File;
import java.io.IOException;

/**
 * The pipe command ("pipe").
 */
public final class PipeCommand extends BaseCommand {
	
    /**
     * Instantiates a new PipeCommand object.
     */
    PipeCommand() {
        names = new String[] { "pipe" };
		helpText = "white%%Help File: %1$s\n"
		         + "blue%%- Usage: %1$s [filename]\n"
		         + "grey%%- [filename] - Optionally output all console data to a file instead of\n"
		         + "grey%%- the console. To turn off %1$s, specific no [filename]\n";
	}

    /**
     * Executes the "pipe" command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) {
        final ConsolePanel c = console;
        final String filename = arguments.trim();
        // While piping is active, any pipe command turns it off, whatever its argument. A blank
        // argument also turns it off. Close errors are only logged, and the writer is dropped
        // either way.
        if (c.useFallback || filename.equals("")) {
        	if (c.fallbackWriter != null) {
        		try {
        			c.fallbackWriter.close();
        		} catch (IOException e) {
        			ConsolePanel.log.debug(e.getMessage(), e);
        		}
        	}
            c.fallbackWriter = null;
        	c.useFallback = false;
        } else {
            final File file = c.imageRoot.getFile(filename);
            File parentFile;
            // Missing parent directories are created before the writer is opened.
            if (!(parentFile = file.getParentFile()).exists()) {
            	parentFile.mkdirs();
            }
            // The true flag is the same one MergeCommand passes for its target. Output goes here
            // until pipe runs again.
            c.fallbackWriter = c.imageRoot.openWriter(filename, true);
            c.useFallback = true;
        }
	}
}
