/*
 * Encrypts one image file into another with the same bundled key resource the decrypt command
 * reads. A wrong argument count is passed to dispatcher.execute. Every failure is reported as the
 * single message "Error!".
 */
package app.commands;

import app.crypto.AesCipher;
import app.lexer.TemplateParser;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Objects;

public final class EncryptFileCommand extends BaseCommand {
	EncryptFileCommand() {
		names = new String[] { "encrypt" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s [input_filename] [output_filename]\n"
				+ "grey%%- [input_filename] - Encrypt this file using standard Dark Signs encryption\n"
				+ "grey%%- and output the result to [output_filename].\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		String[] params;

		// Wrong amount of parameters
		if ((params = args.trim().split(" +")).length != 2) {
			dispatcher.execute(silent, cmd, args, parser);
			return;
		}

		File in = console.imageRoot.getFile(params[0]);
		File out = console.imageRoot.getFile(params[1]);

		try (BufferedInputStream keyStr = new BufferedInputStream(Objects.requireNonNull(
				super.getClass().getClassLoader().getResource("com/fenrozo/dsk")).openStream());
				BufferedInputStream fileStr = new BufferedInputStream(new FileInputStream(in))) {
			byte[] key = AesCipher.readBytes(keyStr);
			// encryptToFile receives the output File itself and opens it. This method only opens
			// and closes the key and input streams.
			AesCipher.encryptToFile(key, fileStr, out);
			showMessage(silent, "File encrypted!");
		} catch (Exception ex) {
			showMessage(silent, "Error!");
		}
	}
}
