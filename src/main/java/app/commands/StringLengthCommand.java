/*
 * Stores the length of a string, as a BigInteger, in the variable named by the command. If the
 * trimmed argument names a variable, that variable's value text is measured; otherwise the
 * untrimmed argument text is measured.
 */
package app.commands;

import java.math.BigInteger;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

/**
 * Get the length of a string.
 */
public final class StringLengthCommand extends ScriptCommand {

	/* package */ StringLengthCommand() {
		names = new String[] {"strlen"};
		help =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [stringvariable]\n" +
			"grey%%- Returns the byte length of the specified [stringvariable].\n" +
			"grey%%- The return value is stored in %%%1$s%%.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) throws CommandException {
		if(arguments.trim().equals("")) {
			this.executeFallback(silent, commandName, arguments, parser);
			return;
		}

		super.execute(silent, commandName, arguments, parser);
		final Variable length = CommandRegistry.getVariable(commandName);
		String str = arguments;
		// A variable that exists but has no value goes to the fallback instead of having its name
		// measured.
		if(CommandRegistry.getVariable(arguments.trim()) != null) {
			final Variable var = CommandRegistry.getVariable(arguments.trim());
			if(var.value == null) {
				this.executeFallback(silent, commandName, arguments, parser);
				return;
			}
			str = var.getValue();
		}
		// Counts chars of the untrimmed text, so " ab" gives 3 when ab is not a variable.
		length.value = BigInteger.valueOf(str.length());
	}
}
