package app.commands;

import app.lexer.TemplateParser;

public final class EndCommand extends BaseCommand {
	EndCommand() {
		names = new String[] { "end" };
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		// Ignores its arguments; lifts a "cancel true" first, since markReady does nothing while
		// the parser is suspended.
		parser.setSuspended(false);
		parser.markReady();
	}

}
