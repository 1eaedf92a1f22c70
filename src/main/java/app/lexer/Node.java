package app.lexer;

import java.util.Collections;

/**
 * Executable script node. Children are Nodes as well; indent is the nesting level that render
 * uses.
 */
public class Node extends AstNode {

    protected int indent = -1;

    public Node(TemplateParser p, int kind) {
        super(p, kind);
    }

    public final String indent() {
        // An unset (-1) or zero indent gives an empty string. An indent of 2 gives two tabs.
        if(indent > 0)
            return String.join("", Collections.nCopies(indent, "\t"));
        return "";
    }

    public final void setIndent(int indent) {
        this.indent= indent;
    }

    /**
     * Execute the node.
     */
    public void execute() throws CommandException {
        throw new UnsupportedOperationException();
    }

    /**
     * Rebuild the source text of this statement. Comments before its first token go on their own
     * line, followed by the parent's indentation.
     */
    public String render() {
        StringBuilder sb= new StringBuilder();
        String prefix;
        if(!(prefix= renderPrefix(startToken())).isEmpty())
            sb.append(prefix).append("\n").append(getParent().indent());
        return sb.toString();
    }

    /**
     * Collects the trimmed images of the special tokens (comments) that precede this token,
     * earliest first.
     */
    private String renderPrefix(Token token) {
        if(token.specialToken != null)
            return renderPrefix(token.specialToken) + token.specialToken.image.trim();
        return "";
    }
}
