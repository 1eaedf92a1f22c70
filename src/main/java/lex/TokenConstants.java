/*
 * Maps each token kind to the text used when a token is named in messages. Quoted entries are the
 * literal keyword or symbol, and angle-bracketed entries name a token class.
 */
package lex;

/** 
 * Token literal values, indexed by token kind.
 */
public interface TokenConstants {

    /**
     * The index is the token kind, so the order must match the kind numbers used elsewhere. Index
     * 0 is the EOF entry that SyntaxException treats as the end of input. Index 9 is "done" and
     * index 16 is ENDIF, the kinds SyntaxException checks to report a missing DONE or ENDIF.
     */
    String[] tokenImage =
            {
                "<EOF>",
                        "\"/*\"",
                        "<token of kind 2>",
                        "\"*/\"",
                        "<SINGLE_LINE_COMMENT>",
                        "<SPACE>",
                        "<NEWLINE>",
                        "\"@\"",
                        "\"do\"",
                        "\"done\"",
                        "<ELSEIF>",
                        "\"else\"",
                        "\"false\"",
                        "\"for\"",
                        "\"goto\"",
                        "\"if\"",
                        "<ENDIF>",
                        "\"end\"",
                        "\"true\"",
                        "\"while\"",
                        "\"var\"",
                        "\"var$\"",
                        "\"not\"",
                        "\"or\"",
                        "\"and\"",
                        "<INTEGER_LITERAL>",
                        "<DECIMAL_LITERAL>",
                        "<HEX_LITERAL>",
                        "<OCTAL_LITERAL>",
                        "<FLOATING_POINT_LITERAL>",
                        "<EXPONENT>",
                        "<IDENTIFIER>",
                        "<LETTER>",
                        "<DIGIT>",
                        "\"!\"",
                        "\",\"",
                        "<GT>",
                        "<LT>",
                        "\"?\"",
                        "<EQ>",
                        "<LE>",
                        "<GE>",
                        "<NE>",
                        "<PLUS>",
                        "<MINUS>",
                        "<STAR>",
                        "<SLASH>",
                        "<MOD>",
                        "\"(\"",
                        "\")\"",
                        "<METHOD>",
                        "<STRING>"
            };

}
