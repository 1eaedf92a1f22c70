package app.commands;

import app.lexer.TemplateParser;
import app.lexer.Variable;

public final class EnvCommand extends BaseCommand {
	EnvCommand() {
		names = new String[] { "env" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s\ngrey%%- Prints all variables.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		for (String name : CommandRegistry.getVariableNames()) {
			Variable var = CommandRegistry.getVariable(name);
			// Prints each name, then its value on the next line, in getVariableNames() order.
			showMessage(silent, (var.name + ": \n" + var.getValue() + "\n"));
		}
	}

}
