/*
 * Maps each parse-tree node kind number to its printable name, so a node created with kind k is
 * named jjtNodeName[k].
 */
package app.lexer;

/**
 * Node names, indexed by node kind.
 */
public interface TemplateParserTreeConstants {

    /**
     * Position is the kind number: TrueNode passes 0x18, which is 24 and reads "True", and
     * WhileNode passes 31, which reads "While". Inserting a name shifts every later kind.
     */
    String[] jjtNodeName = {
        "Root",
        "Declaration",
        "Variable",
        "Section",
        "Assignment",
        "Or",
        "void",
        "And",
        "Equal",
        "NotEqual",
        "Less",
        "Greater",
        "LessEqual",
        "GreaterEqual",
        "Add",
        "Subtract",
        "Multiply",
        "Divide",
        "Mod",
        "Negate",
        "Not",
        "Name",
        "Integer",
        "Decimal",
        "True",
        "False",
        "Command",
        "Goto",
        "StatementList",
        "Label",
        "If",
        "While",
    };
}
