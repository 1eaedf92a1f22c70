package app.commands;

import app.lexer.TemplateParser;

public final class ExitCommand extends BaseCommand {
	ExitCommand() {
		names = new String[] { "exit", "quit" };
	}

	@Override
	public final void execute(final boolean echo, final String cmd, final String args, final TemplateParser parser) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int i = 0, max = stack.length;
		// Skips frames up to the first "j.m" frame; the check below looks at the frame right after
		// it.
		for (; i < max && !stack[i].getClassName().equals("j.m"); i++)
			;
		i++;

		// Exit only if not called from a script
		if (stack[i].getClassName().equals("f.a")) {
			console.release();
			System.exit(0);
		} else {
			showError(echo, (cmd + " can not be called from a script"));
		}
	}

}
