/*
 * Builds a readable parse error from the token where parsing stopped. The message names a missing
 * ENDIF or DONE when an expected sequence starts with one of those kinds, and an unknown command
 * otherwise. Debug logging adds the upcoming tokens with escaped images and every expected
 * sequence.
 */
package lex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class SyntaxException extends Exception {

	private static String lineSeparator = System.getProperty("line.separator", "\n");
	private static final Logger log = LoggerFactory.getLogger(SyntaxException.class);

	private Token token;
	/**
	 * Token kind sequences, each a list of indexes into tokenNames.
	 */
	private int[][] expected;
	private String[] tokenNames;

	/**
	 * Creates the exception with a message built from the token where parsing
	 * failed and the token sequences that were expected there.
	 */
	public SyntaxException(final Token currentToken, final int[][] expectedTokenSequences, final String[] tokenImage) {
		super(buildMessage(currentToken, expectedTokenSequences, tokenImage));
		this.token = currentToken;
		this.expected = expectedTokenSequences;
		this.tokenNames = tokenImage;
	}

	/**
	 * Constructor without message.
	 */
	public SyntaxException() {
		super();
	}

	/**
	 * Constructor with message.
	 */
	public SyntaxException(final String message) {
		super(message);
	}

	/**
	 * It uses "currentToken" and "expectedTokenSequences" to generate a
	 * parse error message and returns it. The expected tokens are only
	 * listed when debug logging is enabled.
	 */

	private static String buildMessage(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
		final StringBuilder expected = new StringBuilder();
		int maxSize = 0;
		// The expected list is built only under debug logging, and maxSize becomes the longest
		// sequence length, which bounds how many tokens are echoed later.
		if (log.isDebugEnabled()) {
			int j = 0;
			final StringBuilder sb = expected;
			final String[] curImage = tokenImage;

			for (final int[] expectedTokenSequence : expectedTokenSequences) {

				if (j < expectedTokenSequence.length) {
					j = expectedTokenSequence.length;
				}

				for (final int element : expectedTokenSequence) {
					sb.append(curImage[element]).append(' ');
				}

				// A sequence that does not end in kind 0, the EOF entry, is shown with a trailing
				// "...".
				if (expectedTokenSequence[expectedTokenSequence.length - 1] != 0) {
					sb.append("...");
				}

				sb.append(lineSeparator).append("    ");
			}

			maxSize = j;
		}

		final StringBuilder retval = new StringBuilder();
		String error_after = "";
		// Every sequence is scanned and later matches overwrite earlier ones, so when ENDIF and
		// DONE lead different sequences, the one listed last decides the message.
		for (int i = 0; i < expectedTokenSequences.length; i++) {
			// 16 is the ENDIF token, 9 the DONE token
			if (expectedTokenSequences[i][0] == 16) {
				error_after = "missing endif";

			} else if (expectedTokenSequences[i][0] == 9) {
				error_after = "missing done";
			}
		}

		switch (error_after) {
			case "missing endif":
				retval.append("Missing ENDIF");
				break;

			case "missing done":
				retval.append("Missing DONE");
				break;
			default:
				// Only the unknown-command case moves on to the next token, whose image and
				// position are then reported. The missing cases report the position of the token
				// passed in.
				currentToken = currentToken.next;
				String tokenImage1 = currentToken.image;
				retval.append("Unknown command \"").append(tokenImage1).append("\"");
				break;
		}

		if (log.isDebugEnabled()) {
			Token tok = currentToken;

			final StringBuilder sb = retval;
			final int max = maxSize;
			final String[] curImage = tokenImage;

			for (int i = 0; i < max; i++) {

				if (i != 0) {
					sb.append(" ");
				}

				// Echoing stops at the EOF token after printing its image.
				if (tok.kind == 0) {
					sb.append(curImage[0]);
					break;
				}

				sb.append(" ").append(curImage[tok.kind]);
				sb.append(" \"");
				final String image = tok.image;
				final StringBuilder sbimage = new StringBuilder();

				for (int j = 0; j < image.length(); j++) {
					final char ch = image.charAt(j);

					switch (ch) {
						case '\b':
							sbimage.append("\\b");
							break;
						case '\t':
							sbimage.append("\\t");
							break;
						case '\n':
							sbimage.append("\\n");
							break;
						case '\f':
							sbimage.append("\\f");
							break;
						case '\r':
							sbimage.append("\\r");
							break;
						case '"':
							sbimage.append("\\\"");
							break;
						case '\'':
							sbimage.append("\\'");
							break;
						case '\\':
							sbimage.append("\\\\");
							break;
						default:
							if (ch >= ' ' && ch <= '~') {
								sbimage.append(ch);
								break;
							}
							// A character outside printable ASCII becomes a four-digit hex escape.
							// For 0xe9 the string "0000e9" is cut to its last four characters,
							// giving a backslash, u and 00e9.
							String s = "0000" + Integer.toString(ch, 16);
							sbimage.append("\\u").append(s.substring(s.length() - 4, s.length()));
							break;
					}
				}

				sb.append(sbimage.toString());
				sb.append(" \"");
				tok = tok.next;
			}
		}

		// The position comes from currentToken, which the default case has already advanced.
		retval.append(" at line ").append(currentToken.line).append(", column ").append(currentToken.column);
		retval.append(".").append(lineSeparator);
		if (log.isDebugEnabled()) {
			final StringBuilder sb = retval;
			final StringBuilder expectedBuilder = expected;

			if (expectedTokenSequences.length == 1) {
				sb.append("Was expecting:").append(lineSeparator).append("    ");
			} else {
				sb.append("Was expecting one of:").append(lineSeparator).append("    ");
			}

			sb.append(expectedBuilder.toString());
		}

		return retval.toString();
	}

}
