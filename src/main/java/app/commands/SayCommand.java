/*
 * Prints its arguments to the console, or types them out character by character when the first
 * word is a non-negative integer and more words follow it.
 */
package app.commands;

import app.lexer.TemplateParser;

public class SayCommand extends BaseCommand {

	/* package */ SayCommand() {
		names = new String[] {"say"};
		helpText =
			"white%%Help File: %1$s\n" +
			"blue%%- Usage: %1$s [timeout] text\n" +
			"grey%%- Parameter:\n" +
			"grey%%- \ttext\t\tThe text that will be printed in the console\n" +
			"grey%%- Optional parameter:\n" +
			"grey%%- \ttimeout\tTimeout after each character in miliseconds\n"
		;
	}

	@Override
	public void execute(boolean silent, String commandName, String arguments, TemplateParser parser) {
        final String[] parts;
        int timeout = -1;
        int textOff = 0;
        try {
            if((parts = arguments.trim().split(" +")).length > 1) {
                timeout = Integer.parseInt(parts[0]);
                // The text starts one character after the first occurrence of the timeout word in
                // the untrimmed arguments; for "50 hello" that is 0 + 2 + 1 = 3, giving "hello".
                textOff = arguments.indexOf(parts[0]) + parts[0].length() + 1;
            }
        } catch(NumberFormatException ignored) {}

        if(timeout >= 0) {
            this.console.typeText(timeout, arguments.substring(textOff));
        } else this.console.println(arguments);
	}
}
