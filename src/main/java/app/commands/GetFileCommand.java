package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

import java.io.File;

/**
 * This class initializes the getFile command.
 */
public final class GetFileCommand extends ScriptCommand {
	
    /**
     * Instantiates a new GetFile command object.
     */
    GetFileCommand() {
		// Either name runs this command. The file number may be a literal or the name of a
		// variable whose value holds it.
		names = new String[] { "getfile" };
		help = "white%%Help File: %1$s\n"
	         + "blue%%- Usage: %1$s [directory] [filenumber]\n"
	         + "grey%%- Returns the filename of the specified [filenumber] in the specified\n"
	         + "grey%%- [directory]. To retrieve the number of files in a directory, use the\n"
	         + "grey%%- DIRCOUNT variable function. The return value is stored in %%%1$s%%.\n";
	}
	
    /**
     * Executes the GetFile command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) throws CommandException {
		String[] args;
		// anything but exactly two args goes to the fallback
		if ((args = arguments.trim().split(" +")).length != 2) {
			executeFallback(silent, command, arguments, scriptEngine);
			return;
		}
		try {
            int index;
            // When the second argument names a variable with a value, that value is parsed as the
            // file number. Otherwise the argument text itself is parsed.
            Variable intvar = CommandRegistry.getVariable(args[1]);
            if (intvar != null && intvar.value != null) {
            	index = Integer.parseInt(intvar.value.toString());
            } else {
            	index = Integer.parseInt(args[1]);
            }
			File ref = console.imageRoot.getNumberedFile(args[0], index);
			// The base call runs only after parsing and lookup succeed, so a bad number never
			// reaches it.
			super.execute(silent, command, arguments, scriptEngine);
			(CommandRegistry.getVariable(command)).value = ref.getName();
		} catch (NumberFormatException ignore) {
			// A non-numeric file number, whether typed or taken from the variable, is handled like
			// a wrong argument count.
			executeFallback(silent, command, arguments, scriptEngine);
		}
	}
}
