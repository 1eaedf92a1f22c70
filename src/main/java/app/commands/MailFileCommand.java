package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

/**
 * The mailfile command ("mailfile").
 */
public final class MailFileCommand extends ScriptCommand {

	/**
	 * Instantiates a new mail file command object.
	 */
	MailFileCommand() {
		names = new String[] { "mailfile" };
		help = "white%%Help File: %1$s\n" + 
		          "blue%%- Usage: %1$s [filepath]\n" + 
				  "grey%%- Set a file to be sent with outgoing emails. Specify the path of the file,\n" 
		          + "grey%%- or, to remove a file, specify no parameters. The return value is stored in %%%1$s%%.\n";
	}

	/**
	 * Executes the mailfile command.
	 *
	 * @param silent  the silent
	 * @param command the command
	 * @param arguments the arguments
	 * @param scriptEngine  the script engine
	 * @throws CommandException according to Exception
	 */
	@Override
	public final void execute(boolean silent, final String command, final String arguments, final TemplateParser scriptEngine) throws CommandException {
		// The path is stored trimmed of surrounding spaces. A blank argument removes the file: the
		// variable becomes empty.
		super.execute(silent, command, arguments, scriptEngine);
		(CommandRegistry.getVariable(command)).value = arguments.trim();
	}
}
