/*
 * Removes script variables: "-a" clears them all, and otherwise a comma-separated list of names is
 * removed one by one.
 */
package app.commands;

import app.lexer.TemplateParser;

public final class FreeCommand extends BaseCommand {
	FreeCommand() {
		names = new String[] { "free" };
		helpText = "%1$s [ var [, var] | -a ]\n" + "\"Parameter:\n" + "\"\tvar\tThis variable will be removed\n"
				+ "\"Option:\n" + "\"\t-a\tThis option removes all defined variables\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		if (args.trim().equals("")) {
			runFallback(silent, cmd, args, parser);
			return;
		}
		if (args.trim().equalsIgnoreCase("-a")) {
			CommandRegistry.clearVariables();
			return;
		}

		String[] params;
		// Each name is trimmed and unknown names are skipped, so "x, y ,nope" removes x and y and
		// ignores nope.
		if ((params = args.trim().split(",")).length > 0) {
			for (String var : params) {
				if (CommandRegistry.getVariable(var = var.trim()) != null)
					CommandRegistry.removeVariable(var);
			}
		}
	}
}
