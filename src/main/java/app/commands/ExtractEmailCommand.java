/*
 * Finds the first email-like substring in the argument text. It stores that substring, or an empty
 * string, in the variable named after the command.
 */
package app.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

/**
 * Finds the first email address in a text.
 */
public final class ExtractEmailCommand extends ScriptCommand {
	private static final Pattern ADDRESS = Pattern.compile("[\\w.%+-]+@[\\w-]+(?:\\.[\\w-]+)+");

	ExtractEmailCommand() {
		names = new String[] { "extractemail" };
		help = "white%%Help File: %1$s\nblue%%- Usage:  %1$s [text]\n"
				+ "grey%%- If an email address exists in [text], it will be returned.\n"
				+ "grey%%- Useful for idetifying who to reply to in emails.\n"
				+ "grey%%- The return value is stored in %%%1$s%%.\n";
	}

	@Override
	public final void execute(boolean silent, String command, String arguments, TemplateParser script) throws CommandException {
		if (arguments.trim().equals("")) {
			executeFallback(silent, command, arguments, script);
			return;
		}
		super.execute(silent, command, arguments, script);
		// "From: Bob <bob@corp.com>" gives "bob@corp.com"; a text without an address gives "".
		Matcher address = ADDRESS.matcher(arguments);
		CommandRegistry.getVariable(command).value = address.find() ? address.group() : "";
	}
}
