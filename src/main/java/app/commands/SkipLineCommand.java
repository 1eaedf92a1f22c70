package app.commands;

import app.lexer.TemplateParser;

/**
 * Skip a line, and leave the current one blank. Useful in scripts if you want to display information with
 * a break.
 */
public final class SkipLineCommand extends SayCommand {
	
	/* package */ SkipLineCommand() {
		names = new String[] {"skipline", "skip"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s\n" +
			"grey%%- Skip a line, and leave the current one blank. Useful in scripts if you\n" +
			"grey%%- want to display information with a break.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
		// Passes empty arguments to say, so any given arguments are ignored and a blank line is
		// printed.
		super.execute(silent, commandName, "", parser);
	}
}
