/*
 * Runs a script file named by the first argument under the image root, and turns the later words
 * into variables ext1, ext2 and so on. While the script is parsed and run, a RunScriptKeyListener
 * replaces the console's key handler so Ctrl+X can reach the interpreter field, and the old
 * handler is put back afterward. The ext variables are removed in a finally block whether the run
 * succeeds or fails.
 */
package app.commands;

import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import app.lexer.CommandException;
import app.lexer.ParseException;
import app.lexer.ScriptReader;
import app.lexer.TemplateParser;
import app.lexer.Variable;

public final class RunScriptCommand extends BaseCommand {

	/**
	 * Package-visible so RunScriptKeyListener can call markReady on it; execute sets it before
	 * parsing and clears it only after a stack overflow or out-of-memory error.
	 */
	TemplateParser interpreter;

	/* package */ RunScriptCommand() {
		names = new String[] {"run"};
		helpText =
			"%1$s file\n" +
			"Parameter:\n" +
			"\tfile\t\tThe DarkScript-file that will be interpreted\n"
		;
	}

	@Override
	public final void execute(boolean silent, String commandName, String arguments, TemplateParser parser) throws CommandException {
		final String[] parts;
		final int parts_last;

		// Only leading spaces are stripped before splitting, so a trailing space leaves an empty
		// last token. split returns at least one element, so empty arguments give [""] and
		// parts.length is 1.
		parts_last = (parts = arguments.replaceAll("^ *", "").split(" +")).length - 1;
		if(parts.length > 0) {
			final File script;
			try {
				script = this.console.imageRoot.getFile(parts[0]);
			} catch(RuntimeException e) {
				this.console.printError(e.getMessage());
				return;
			}

			if(script.exists() && script.isFile()) {
				for(int i = 1; i < parts.length; ++i) {
					final Variable variable = new Variable(3);
					variable.maxLength = 20;
					variable.name = "ext" + i;
					variable.value = parts[i];
					CommandRegistry.setVariable(variable.name, variable);
				}

				try {
					final KeyListener keyHandler = new RunScriptKeyListener(this);
					final KeyListener oldHandler = this.console.console.handler;
					this.console.console.removeKeyListener(oldHandler);
					this.console.console.addKeyListener(keyHandler);
					try(BufferedReader reader = new BufferedReader(new FileReader(script))) {
						this.interpreter = new TemplateParser(new ScriptReader(reader));
						this.interpreter.parseScript();
						this.interpreter.getRoot().run();
					} catch(StackOverflowError | OutOfMemoryError ignored) {
						this.interpreter.markReady();
						this.interpreter = null;
						this.showError(silent, "stack overflow");
					} catch(ParseException e) {
						throw new CommandException(e.getMessage());
					} finally {
						this.console.console.removeKeyListener(keyHandler);
						// The old handler is added back only if it is not already registered, so
						// it never ends up attached twice.
						if(Arrays.stream(this.console.console.getKeyListeners()).noneMatch(x -> x.equals(oldHandler)))
							this.console.console.addKeyListener(oldHandler);
					}
				} catch(IOException e) { // an existing file that can not be read
					this.showError(silent, "can not read file: " + parts[0]);
				} finally {
					for(int i = 1; i <= parts_last; ++i)
						CommandRegistry.removeVariable("ext" + i);
				}
			} else this.showError(silent, "no such file: " + parts[0]);
		} else this.dispatcher.execute(silent, commandName, arguments, parser);
	}
}
