/*
 * Decrypts Base64 text with a password and stores the UTF-8 plaintext as a string in the variable
 * named after the command. The argument count is checked before super.execute, so a bad call goes
 * straight to the fallback. An empty plaintext leaves any earlier value in place. A wrong password
 * or malformed Base64 only prints an error.
 */
package app.commands;

import app.crypto.AesCipher;
import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class DecryptStringCommand extends ScriptCommand {
	DecryptStringCommand() {
		names = new String[] { "decrypt$" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s [password] [string]\n"
				+ "white%%- [password] - The password for decryption.\n"
				+ "white%%- [string] - the encrypted String.\n"
				+ "grey%%- Decrypts a given [string] with the [password] and stores the result\n"
				+ "grey%%- in the %%%1$s%% variable.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {

		// Fallback if parameters are bad
		String[] params;
		// Base64 text contains no spaces, so exactly two words, the password and the ciphertext,
		// is the accepted shape.
		if ((params = args.trim().split(" +")).length != 2) {
			executeFallback(silent, cmd, args, parser);
			return;
		}

		super.execute(silent, cmd, args, parser);

		// Decrypt string
		String password = params[0];
		// The ciphertext is what follows the password and its separating spaces, e.g. "pw  QUJD"
		// gives "QUJD".
		String string = args.trim().substring(password.length()).trim();
		try {
			byte[] result = AesCipher.decrypt(password,
					Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)));

			// Set variable (if the result is not empty)
			if (result.length != 0) {
				Variable var;
				// The variable is created on first use: it gets a lowercased name and type 21, is
				// registered, and later calls reuse it.
				if ((var = CommandRegistry.getVariable(cmd)) == null) {
					var = new Variable(3);
					var.name = cmd.toLowerCase();
					var.type = 21;
					CommandRegistry.setVariable(cmd, var);
				}
				var.value = new String(result, StandardCharsets.UTF_8);
			}
		} catch (Exception ex) {
			printError(silent, "Error on decryption!");
		}
	}
}
