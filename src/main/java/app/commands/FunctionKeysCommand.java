/*
 * Stores a command string for one of the keys F1 to F12. "fkeys" itself only reaches the fallback,
 * and its help appears under the title "F1 - F12".
 */
package app.commands;

import app.lexer.TemplateParser;

public final class FunctionKeysCommand extends BaseCommand {
	FunctionKeysCommand() {
		names = new String[] { "fkeys", "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10", "f11", "f12" };
		helpText = "blue%%- Usage: %1$s [command string]\n" + "grey%%- Assign an auto command to %1$s\n"
				+ "grey%%- To clear the stored command put an empty string as [command string]\n";
	}

	@Override
	public final String getHelp(String cmd) {
		if ("fkeys".equalsIgnoreCase(cmd))
			cmd = "F1 - F12";
		return super.getHelp(cmd.toUpperCase());
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		if ("fkeys".equalsIgnoreCase(cmd)) {
			runFallback(silent, cmd, args, parser);
			return;
		}

		// Store command
		console.setFKey(Integer.parseInt(cmd.substring(1)), args);
	}
}
