package app.lexer;

/**
 * Token images of the script grammar.
 */
public interface TemplateParserConstants {

    /**
     * Array of token descriptors, indexed by token kind.
     */
    String[] tokenImage = {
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
  "<STRING>",
    };

}
