/*
 * Encrypts the text that follows a password through AesCipher, Base64-encodes the result, and
 * stores it as a string in the variable named after the command. It mirrors DecryptStringCommand,
 * but the text may contain spaces.
 */
package app.commands;

import app.crypto.AesCipher;
import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class EncryptStringCommand extends ScriptCommand {
	EncryptStringCommand() {
		names = new String[] { "encrypt$" };
		help = "white%%Help File: %1$s\nblue%%- Usage: %1$s [password] [String]\n"
				+ "white%%- [password] - The password for encryption.\n"
				+ "white%%- [String] - the String to encrypt.\n"
				+ "grey%%- Encrypts a given [String] with the [passwords] and stores the result\n"
				+ "grey%%- in the %%%1$s%% variable.\n";
	}

	@Override
	public final void execute(final boolean silent, final String cmd, final String args, final TemplateParser parser)
			throws CommandException {

		// Fallback if parameters are bad
		String[] params = args.trim().split(" +");
		byte[] result = null;
		// Two or more words; everything after the password and its separating spaces is encrypted.
		if (params.length < 2) {
			executeFallback(silent, cmd, args, parser);
			return;
		}

		super.execute(silent, cmd, args, parser);

		// Encrypt string
		String password = params[0];
		// The substring after the password keeps inner spacing: "pw hello  world" encrypts "hello
		// world".
		String string = args.trim().substring(password.length()).trim();
		try {
			result = Base64.getEncoder()
					.encode(AesCipher.encrypt(password, string.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			printError(silent, "Error on encryption!");
		}

		// Set variable (If no error occurred)
		if (result != null) {
			Variable var;
			if ((var = CommandRegistry.getVariable(cmd)) == null) {
				var = new Variable(3);
				var.name = cmd.toLowerCase();
				var.type = 21;
				CommandRegistry.setVariable(cmd, var);
			}
			var.value = new String(result, StandardCharsets.UTF_8);
		}
	}

}
