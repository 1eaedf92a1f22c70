/*
 * Stores one character from the first line of a file, picked by a zero-based position, in the
 * variable named by the command. Exactly two words are required, else the fallback runs. A missing
 * file or a read failure prints a message and returns before any value is assigned.
 */
package app.commands;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

public final class StringCharAtCommand extends ScriptCommand {

	/* package */ StringCharAtCommand() {
		names = new String[] {"strfilename"};
		help =
			"blue%%- Usage: %1$s [filename] [character_position]\n" +
			"grey%%- Returns a specified character from the file [filename] based on the\n" +
			"grey%%- [character_position]. The return value is stored in %%%1$s%%.\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) throws CommandException {
		final String[] array;
		if((array = arguments.trim().split(" +")).length != 2) {
			this.executeFallback(silent, commandName, arguments, parser);
			return;
		}
		super.execute(silent, commandName, arguments, parser);
		final Variable result = CommandRegistry.getVariable(commandName);
		final File filename = this.console.imageRoot.getFile(array[0]);
		// Parsed after super.execute, so a non-numeric position throws NumberFormatException out
		// of execute.
		final int position = Integer.parseInt(array[1]);
		String firstLine;

		if(!filename.exists()) {
			this.printLine(silent, "File not found.");
			return;
		}

		try(final FileReader fr = new FileReader(filename); final BufferedReader br = new BufferedReader(fr)) {
			firstLine = br.readLine();
		} catch(IOException e) {
			this.printError(silent, "IOException in strfilename!");
			return;
		}

		// A position past the end of the line, or an empty file, stores an empty string; with the
		// line "abc", position 1 gives "b".
		if(firstLine == null || firstLine.length() <= position) result.value = "";
		else result.value = "" + firstLine.charAt(position);
	}
}
