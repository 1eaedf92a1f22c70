/*
 * Counts the lines of one file under the console's image root and stores the count as a BigInteger
 * in the store variable. Any number of tokens other than one goes to executeFallback. Read errors
 * become a CommandException carrying the original message.
 */
package app.commands;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigInteger;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

/*
 * linesinfile [filePath]
 */
public final class LineCountCommand extends ScriptCommand {
    
	LineCountCommand() {
		names = new String[]{"linesinfile"};
		help = " white%%Help File: %1$s\n" 
			 + "blue%%- Usage: %1$s [filename]\n"
             + "grey%%- Returns the number of lines in the file [filename].\n"
             + "grey%%- The return value is stored in %%%1$s%%.\n";
	}


	@Override
	public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) throws CommandException {
		// An empty args splits into one empty token, so it passes this check and is handed to
		// openReader as the file name.
		String[] split = args.trim().split(" +");
		if (split.length != 1) {
			executeFallback(uiAlreadyContacted, store, args, parser);
			return;
		}
		// count starts at -1 because the loop also counts the final null read. A three-line file
		// makes four reads, so count ends at 3, and an empty file ends at 0.
		int count = -1;
		String line = "";
		try (BufferedReader input = new BufferedReader(console.imageRoot.openReader(split[0]))) {
			while (line != null) {
				line = input.readLine();
				count++;
			}

		} catch (IOException | RuntimeException e) {
			// Both IOException and RuntimeException from opening or reading are wrapped, so the
			// caller only needs to handle CommandException.
			throw new CommandException(e.getMessage());
		}
		// super.execute runs only after a successful count, so a failed read stores nothing.
		super.execute(uiAlreadyContacted, store, args, parser);
        Variable var = CommandRegistry.getVariable(store);
        var.value = BigInteger.valueOf(count);
	}

}
