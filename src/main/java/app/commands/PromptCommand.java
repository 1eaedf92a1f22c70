package app.commands;

import app.lexer.TemplateParser;

/**
 * The PROMPT / FORCE command.
 */
public final class PromptCommand extends BaseCommand {
	
    /**
     * Instantiates a new Prompt command.
     */
    PromptCommand() {
		names = new String[] { "prompt", "force" };
		helpText = "white%%Help File: %1$s\n"
				+ "blue%%- Usage: %1$s\n"
				+ "grey%%- After some commands are issued the prompt \">\" may not appear.\n"
				+ "grey%%- Using the prompt command will force a prompt to be shown.\n";
	}

    /**
     * Executes the "prompt"/"force" command.
     *
     * @param silent specified as Silent
     * @param command typed in console window
     * @param arguments the user specified in console
     * @param scriptEngine the template parser
     */
	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser scriptEngine) {
		// Arguments are ignored. The prompt is forced only through this newLine call.
		console.newLine();
	}
}
