/*
 * Checks that a script file parses, then writes an encrypted copy of it next to the original
 * through EncryptedStreams. The second argument picks the key: with none, the bundled
 * "com/fenrozo/dsk" resource is used; with "LOCK", that same resource is used with the flag set to
 * true; any other word is used as the password. Each outcome is reported through showMessage,
 * which receives the silent flag.
 */
package app.commands;

import app.crypto.EncryptedStreams;
import app.lexer.ParseException;
import app.lexer.ScriptReader;
import app.lexer.TemplateParser;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Objects;

public final class CompileCommand extends BaseCommand {
	CompileCommand() {
		names = new String[] { "compile" };
		helpText = "blue%%- Usage: %1$s [filename] [password]\n" +
		"grey%%- [filename] - Compile a working script to hide source code. Optionally\n" +
		"grey%%- use a [password] to increase security which; if specified; will be needed\n" +
		"grey%%- when the script is run. The compiled file will be created next to [filename]\n" +
		"grey%%- with a .dss extension. To run a compiled script; simply type its filename.\n" +
		"grey%%- To compile a script that cannot be decompiled use LOCK as the [password]\n";
	}
	@Override
	public final void execute(boolean silent, String cmdName, String parameters, TemplateParser source) {
		// A blank argument yields one empty item, which goes to the fallback like more than two.
		String[] params = parameters.trim().split(" +");
		if (params[0].isEmpty() || params.length > 2) {
			dispatcher.execute(silent, cmdName, parameters, source);
			return;
		}
		File script = console.imageRoot.getFile(params[0]);
		// The suffix is appended, not substituted, so "notes.txt" compiles to "notes.txt.dss".
		File outFile = new File(script.getAbsolutePath() + ".dss");
		try (BufferedInputStream scriptis = new BufferedInputStream(new FileInputStream(script))) {
			// This only validates the script. A parse or read failure shows a message and writes
			// nothing.
			new TemplateParser(new ScriptReader(scriptis)).parseScript();
		} catch (IOException e) {
			showMessage(silent, "Error: script to compile does not exist");
			return;
		} catch (ParseException e) {
			// The path is shown relative to the image root with a leading slash, so
			// root/scripts/a.txt appears as "/scripts/a.txt".
			showMessage(silent, "Error: \"/" + console.imageRoot.root.toURI().relativize(script.toURI()).getPath() + "\" is not a valid dsscript");
			return;
		}
		if (!outFile.exists()) {
			try {
				Files.createFile(outFile.toPath());
			} catch (IOException e) {
				showMessage(silent, "Error on file creation");
			}
		}
		// The script is opened again because the validation stream was read and closed. The key
		// resource is opened even when a password is given.
		try (var scriptis = new FileInputStream(script);
				var runtimeis = new BufferedInputStream(Objects.requireNonNull(getClass().getClassLoader().getResource("com/fenrozo/dsk")).openStream())) {
			boolean result;
			if (params.length == 2) {
				// The match is case-sensitive, so "lock" becomes an ordinary password.
				if ("LOCK".equals(params[1])) {
					result = EncryptedStreams.writeEncrypted(scriptis, new FileOutputStream(outFile), runtimeis, true);
				} else {
					String password = params[1];
					result = EncryptedStreams.writeEncrypted(scriptis, new FileOutputStream(outFile), password);
				}
			} else {
				result = EncryptedStreams.writeEncrypted(scriptis, new FileOutputStream(outFile), runtimeis, false);
			}
			if (result) showMessage(silent, "File compiled");
			else showMessage(silent, "Error on compilation");
		} catch (IOException e) {
			// read or write failures end the command without a message
		}
	}
}
