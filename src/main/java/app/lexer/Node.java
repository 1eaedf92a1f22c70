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
     * Rebuild the source text of this statement. Each comment before its first token goes on a
     * line of its own, followed by the parent's indentation.
     */
    public String render() {
        return comments(startToken(), "", "\n" + getParent().indent());
    }

    /**
     * The trimmed images of the comments that precede the token, earliest first, each between
     * before and after. Blank special tokens (spaces) are left out.
     */
    static String comments(Token token, String before, String after) {
        if(token == null || token.specialToken == null)
            return "";
        String comment= token.specialToken.image.trim();
        return comments(token.specialToken, before, after) + (comment.isEmpty() ? "" : before + comment + after);
    }

    /**
     * The comments from the token up to the end of its line, to close a rendered line.
     */
    static String tail(Token token) {
        StringBuilder sb= new StringBuilder();
        for(; token != null; token= token.next) {
            sb.append(comments(token, " ", ""));
            if(token.kind == 6)
                break;
        }
        return sb.toString();
    }

    /**
     * The source text from the first token to the end token, with the spaces and comments between
     * the tokens.
     */
    final String renderTokens() {
        StringBuilder sb= new StringBuilder(startToken().image);
        for(Token t= startToken(); t != endToken && (t= t.next) != null; )
            sb.append(spacing(t)).append(t.image);
        return sb.toString();
    }

    private static String spacing(Token token) {
        if(token.specialToken != null)
            return spacing(token.specialToken) + token.specialToken.image;
        return "";
    }
}
