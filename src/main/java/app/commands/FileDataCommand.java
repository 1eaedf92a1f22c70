/*
 * Reads a whole image file as UTF-8 text into the variable named after the command. The argument
 * must be a single word. A read failure becomes a CommandException that names the file.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileDataCommand extends ScriptCommand {
	FileDataCommand() {
		names = new String[] { "filedata" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s [filename]\n"
				+ "grey%%- Returns the complete text from the specified file stored on\n"
				+ "grey%%- your local system. The return value is stored in %%%1$s%%.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {
		// super.execute and the variable lookup run before the argument check, so both happen even
		// when the call ends in the fallback.
		super.execute(silent, cmd, args, parser);
		Variable var = CommandRegistry.getVariable(cmd);
		String[] params;
		if ((params = args.trim().split(" +")).length != 1) {
			executeFallback(silent, cmd, args, parser);
			return;
		}
		try (DataInputStream str = new DataInputStream(new FileInputStream(console.imageRoot.getFile(params[0])));
				ByteArrayOutputStream bufStr = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[1024 * 4];
			int count;
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while ((count = str.read(buffer)) > 0)
				bufStr.write(buffer, 0, count);
			var.value = bufStr.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new CommandException("Could not read File " + params[0]);
		}
	}

}
