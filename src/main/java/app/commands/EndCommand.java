package app.commands;

import app.lexer.TemplateParser;

public final class EndCommand extends BaseCommand {
	EndCommand() {
		names = new String[] { "end" };
	}

	@Override
	public final void execute(final boolean echo, final String cmd, final String args, final TemplateParser parser) {
		// Ignores its arguments; suspends the parser, then marks it ready.
		parser.setSuspended(true);
		parser.markReady();
	}

}
