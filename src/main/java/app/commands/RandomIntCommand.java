package app.commands;

import java.math.BigInteger;
import java.util.Random;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

public final class RandomIntCommand extends ScriptCommand {

	private static final Random random = new Random();

	/* package */ RandomIntCommand() {
		names = new String[] {"rndint"};
		help =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [maxint]\n" +
			"grey%%- Returns a random integer number between 0 and specified\n" +
			"grey%%- maximum [maxint]. The return value is stored in %%%1$s%%.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) throws CommandException {
		final BigInteger max;
		try {
			// The argument must be a whole integer above 0, else no draw is below it. Anything else
			// goes to the fallback without touching the result variable.
			max = new BigInteger(arguments.trim());
		} catch(NumberFormatException e) {
			this.executeFallback(silent, commandName, arguments, parser);
			return;
		}
		if(max.signum() <= 0) {
			this.executeFallback(silent, commandName, arguments, parser);
			return;
		}

		super.execute(silent, commandName, arguments, parser);

		BigInteger rndmax;
		final int len = max.bitLength();
		// Draws numbers of max's bit length and retries until one is below max, giving a uniform
		// value in [0, max). For example, max 10 has 4 bits, so draws are 0..15 and only 0..9 are
		// kept.
		do {
			rndmax = new BigInteger(len, random);
		} while(rndmax.compareTo(max) >= 0);

		CommandRegistry.getVariable(commandName).value = rndmax;
	}
}
