/*
 * Decrypts one image file into another with a key read from a bundled classpath resource. Exactly
 * two arguments are required, and anything else goes to the fallback handler. The whole plaintext
 * is held in memory before the output file is created. Any failure, from a missing file to a bad
 * key, produces the single message "Error!".
 */
package app.commands;

import app.crypto.AesCipher;
import app.lexer.TemplateParser;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;

public final class DecryptFileCommand extends BaseCommand {
	DecryptFileCommand() {
		names = new String[] { "decrypt" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s [input_filename] [output_filename]\n"
				+ "grey%%- [input_filename] - Decrypt this file using standard Dark Signs decryption\n"
				+ "grey%%- and output the result to [output_filename].\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		String[] params;

		// Wrong amount of parameters
		if ((params = args.trim().split(" +")).length != 2) {
			runFallback(silent, cmd, args, parser);
			return;
		}

		File in = console.imageRoot.getFile(params[0]);
		File out = console.imageRoot.getFile(params[1]);

		try (BufferedInputStream keyStr = new BufferedInputStream(Objects.requireNonNull(
				super.getClass().getClassLoader().getResource("com/fenrozo/dsk")).openStream());
				BufferedInputStream fileStr = new BufferedInputStream(new FileInputStream(in))) {
			// readBytes consumes the whole key resource before decrypt reads the input file
			// stream.
			byte[] key = AesCipher.readBytes(keyStr);
			byte[] file = AesCipher.decrypt(key, fileStr);
			// The output is opened only after the input is read, so "decrypt a a" keeps its data.
			try (BufferedOutputStream outStr = new BufferedOutputStream(new FileOutputStream(out))) {
				outStr.write(file);
			}
			showMessage(silent, "File decrypted!");
		} catch (Exception ex) {
			showMessage(silent, "Error!");
		}
	}
}
