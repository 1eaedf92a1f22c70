/*
 * Builds the text of a parse error from the current token, the expected token-kind sequences and
 * the token image table. The text reports a missing ENDIF or DONE when an expected sequence starts
 * with that kind. Otherwise it reports the token after the current one as an unknown command. It
 * then adds that token's line and column. Only when debug logging is enabled are the expected
 * sequences and the images of the following tokens appended as well.
 */
package app.lexer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {

    /**
     * Falls back to "\n" when the system property is absent.
     */
    private static String lineSeparator= System.getProperty("line.separator", "\n");
    private static final Logger LOG= LoggerFactory.getLogger(ParseException.class);

    public ParseException(Token currentToken,
                int[][] expectedTokenSequences,
                String[] tokenImage) {
        super(buildMessage(currentToken, expectedTokenSequences, tokenImage));
    }

    public ParseException() {
        super();
    }

    /** Constructor with message. 
     * @param message The error message.
     */
    public ParseException(String message) {
        super(message);
    }

    private static String buildMessage(
                Token currentToken,
                int[][] expectedTokenSequences,
                String[] tokenImage) {

        // Build a string for display of the expected token sequences
        // and the maximum number of tokens expected
        StringBuilder expected= new StringBuilder();
        // Stays 0 when debug logging is off; it then only feeds the debug-only branch below.
        int maxSize= 0;
        if(LOG.isDebugEnabled())
            maxSize= appendExpectedSequences(expectedTokenSequences, tokenImage, expected, maxSize);

        StringBuilder message= new StringBuilder();

        // Identify a missing operator (endif is token kind 16, done is
        // token kind 9); the last matching sequence decides.
        String command= "";
        for(int i= 0; i < expectedTokenSequences.length; ++i) {
            // Only the first kind of each sequence is inspected, so every sequence must hold at
            // least one kind.
            if(expectedTokenSequences[i][0] == 16)
                command= "missing endif";
            else
            if(expectedTokenSequences[i][0] == 9)
                command= "missing done";
        }

        // Build the exception text according to the type of failure found
        switch(command) {
        case "missing endif":
            message.append("Missing ENDIF");
            break;
        case "missing done":
            message.append("Missing DONE");
            break;
        default:

            // The unknown command is the next token; its position is
            // reported below.
            currentToken= currentToken.next;
            // currentToken.next must be set here. Because currentToken was reassigned, the line
            // and column appended below also come from that next token.
            message.append("Unknown command \"").append(currentToken.image).append("\"");
            break;
        }

        // maxSize, the length of the longest expected sequence, bounds how many tokens are walked
        // from currentToken.
        if(LOG.isDebugEnabled())
            appendExpectedTokens(tokenImage, maxSize, message, currentToken);

        // Line and column position of token
        message.append(" at line ").append(currentToken.beginLine).append(", column ").append(currentToken.beginColumn);

        // Final line
        message.append(".").append(lineSeparator);

        // Append expected token sequences
        if(LOG.isDebugEnabled()) {
            // Append expected trace
            if(expectedTokenSequences.length == 1)
                message.append("Was expecting:").append(lineSeparator).append("    ");
            else
                message.append("Was expecting one of:").append(lineSeparator).append("    ");

            // Each sequence sits on its own line, indented by four spaces.
            message.append(expected.toString());
        }

        return message.toString();
    }

    /**
     * Walks up to i tokens from tok, appending each token's kind image and then its text in quotes
     * with special characters escaped. The walk stops early after appending the image of a kind 0
     * token, so the chain must hold i tokens unless such a token comes first.
     */
    private static void appendExpectedTokens(String[] tokenImage, int i, StringBuilder message, Token tok) {
        for(int j= 0; j < i; j++) {
            if(j != 0) message.append(" ");
            if(tok.kind == 0) {
                message.append(tokenImage[0]);
                break;
            }
            message.append(" ").append(tokenImage[tok.kind]);
            message.append(" \"");
            String image= tok.image;
            StringBuilder image2= new StringBuilder();
            for(int k= 0; k < image.length(); k++) {
                char c= image.charAt(k);
                switch(c) {
                case '\b':
                    image2.append("\\b");
                    break;
                case '\t':
                    image2.append("\\t");
                    break;
                case '\n':
                    image2.append("\\n");
                    break;
                case '\f':
                    image2.append("\\f");
                    break;
                case '\r':
                    image2.append("\\r");
                    break;
                case '\"':
                    image2.append("\\\"");
                    break;
                case '\'':
                    image2.append("\\\'");
                    break;
                case '\\':
                    image2.append("\\\\");
                    break;
                default:
                    if(c >= 0x0020 && c <= 0x007e) {
                        image2.append(c);
                    } else {
                        String s= "0000" + Integer.toString(c, 16);
                        image2.append("\\u").append(s.substring(s.length() - 4, s.length()));
                    }
                    break;
                }
            }
            message.append(image2.toString());
            message.append(" \"");
            tok= tok.next;
        }
    }

    /**
     * Appends every sequence as space-separated token images and returns the largest sequence
     * length, starting from i. For example, sequences {15, 31} and {9} with i = 0 return 2.
     */
    private static int appendExpectedSequences(
                int[][] expectedTokenSequences,
                String[] tokenImage,
                StringBuilder expected,
                int i) {
        for(int[] array : expectedTokenSequences) {
            if(i < array.length) {
                i= array.length;
            }
            for(int token : array) {
                expected.append(tokenImage[token]).append(' ');
            }
            // A sequence not ending in kind 0 is followed by "..." to show that more input is
            // expected.
            if(array[array.length - 1] != 0) {
                expected.append("...");
            }
            expected.append(lineSeparator).append("    ");
        }
        return i;
    }

}
