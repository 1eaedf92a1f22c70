/*
 * Echoes the argument text to the console as one line, under three command names, with no argument
 * check or fallback.
 */
package app.commands;

import app.lexer.TemplateParser;

public final class PrintCommand extends BaseCommand {
	PrintCommand() {
		names = new String[] { "print", "echo", "?" };
		helpText = "white%%Help File: %1$s\ngrey%%- [text] - Print text to the screen.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		// Prints args untrimmed and ignores the silent flag.
		console.println(args);
	}
}
