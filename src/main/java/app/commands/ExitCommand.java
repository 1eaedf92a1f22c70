package app.commands;

import app.lexer.RootNode;
import app.lexer.TemplateParser;
import console.ConsoleKeyHandler;

public final class ExitCommand extends BaseCommand {
	ExitCommand() {
		names = new String[] { "exit", "quit" };
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int i = 0, max = stack.length;
		// Skips frames up to the first RootNode frame; the check below looks at the frame right
		// after it, its caller.
		for (; i < max && !stack[i].getClassName().equals(RootNode.class.getName()); i++)
			;
		i++;

		// Exit only if not called from a script: a typed line's root is run by the console's key
		// handler, a script's root by RootNode.run. A call with no RootNode frame is refused too.
		if (i < max && stack[i].getClassName().equals(ConsoleKeyHandler.class.getName())) {
			console.release();
			System.exit(0);
		} else {
			showError(silent, (cmd + " can not be called from a script"));
		}
	}

}
