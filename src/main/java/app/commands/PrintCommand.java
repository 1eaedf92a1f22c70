package app.commands;

import app.lexer.TemplateParser;

public final class PrintCommand extends BaseCommand {
	PrintCommand() {
		names = new String[] { "print", "echo", "?" };
		helpText = "white%%Help File: %1$s\ngrey%%- [text] - Print text to the screen.\n";
	}

	@Override
	public final void execute(final boolean echo, final String cmd, final String args, final TemplateParser parser) {
		// Prints args untrimmed and ignores the echo flag.
		console.println(args);
	}
}
