/*
 * Turns an encrypted .dss script, chosen by name, into a readable .script file through the image
 * root's writer. The name is matched against the registry's script list, and a locked script is
 * refused. The content is then decrypted with a bundled key resource, or with the password given
 * as a second argument. Read and crypto failures are printed with showMessage using the
 * exception's own text; a write failure gets its own error.
 */
package app.commands;

import app.crypto.EncryptedStreams;
import app.errors.CryptoFormatException;
import app.errors.IOFailure;
import app.lexer.TemplateParser;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.SortedSet;

public final class DecompileCommand extends BaseCommand {
	DecompileCommand() {
		names = new String[] { "decompile" };
		helpText = "white%%Help File: %1$s\nblue%%- Usage: %1$s [filename] [password]\n"
				+ "grey%%- [filename] - Decompile a working script to hide source code. If the compiled\n"
				+ "grey%%- file is encrypted you must specify a [password]. The decompiled file will be\n"
				+ "grey%%- created next to [filename] with a .script extension.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser) {
		// Three or more words go to the fallback; one word uses the bundled key, two use the
		// password.
		final String[] params = args.trim().split(" +");
		String password = null;
		if (params.length <= 0 || params.length > 2) {
			runFallback(silent, cmd, args, parser);
			return;
		}

		// Keep only the script whose path, relative to the current directory, matches the name
		SortedSet<File> scripts = CommandRegistry.listScriptFiles();
		String src = params[0];
		// The name is used as a regex with an optional .dss suffix and must match the whole
		// relative path, so "tools/run" keeps "tools/run.dss" but not "other/tools/run.dss".
		scripts.removeIf(file -> !console.imageRoot.current.toURI().relativize(file.toURI()).getPath()
				.matches("^" + src + "(?:\\.dss)?$"));
		// The first match in the set's sort order wins.
		if (scripts.isEmpty()) {
			showError(silent, "Error: script to decompile does not exist");
			return;
		}
		File src_file = scripts.first();

		// Password
		if (params.length == 2)
			password = params[1];

		// Read source file
		try (FileInputStream reader = new FileInputStream(src_file);
				BufferedInputStream key_reader = new BufferedInputStream(Objects.requireNonNull(
						getClass().getClassLoader().getResource("com/fenrozo/dsk")).openStream())) {

			// Check if file is still locked
			if (EncryptedStreams.isLocked(src_file)) {
				showError(silent, (src + " is locked: can not decompile"));
				return;
			}

			// Decompile file
			String output;
			if (password == null)
				output = EncryptedStreams.decryptToString(reader, key_reader);
			else
				output = EncryptedStreams.decryptToString(reader, password);

			// Write output
			String outName = src_file.getName().replace(".dss", ".script");
			try (OutputStreamWriter writer = console.imageRoot.openWriter(outName, false)) {
				writer.write(output);
				showMessage(silent, "Success!");
			} catch (IOException err) {
				showError(silent, "could not write to file " + outName);
			}
		} catch (IOFailure | CryptoFormatException | IOException | ClassNotFoundException
				| NoSuchAlgorithmException err) {
			showMessage(silent, err.getMessage());
		}
	}

}
