/*
 * Holds one tree node's parent link, a growable child array, a kind index and the tokens where the
 * node starts and ends. The kind picks the node's name from TemplateParserTreeConstants in
 * toString, and the parser reference is kept for subclasses to use.
 */
package app.lexer;

/** Base class of the AST nodes */
public class AstNode {

    /* Implement the Node interface */
    private Node parent;
    protected Node[] children;
    private int kind;
    protected TemplateParser parser;
    protected Token token;
    Token endToken;

    public AstNode(int kind) {
        this.kind= kind;
    }

    public AstNode(TemplateParser p, int i) {
        this(i);
        parser= p;
    }

    /** Node implementation */
    public final void setParent(Node n) {
        parent= n;
    }

    public Node getParent() {
        return parent;
    }

    /**
     * The array grows to exactly i + 1 slots, and skipped slots stay null. For example, setting
     * index 3 on a 2-slot array copies both entries and leaves slot 2 null.
     */
    public final void setChild(Node n, int i) {
        if(children == null) {

            // Create children
            children= new Node[i + 1];
        } else
        if(i >= children.length) {

            // Resize children
            Node c[]= new Node[i + 1];
            System.arraycopy(children, 0, c, 0, children.length);
            children= c;
        }
        children[i]= n;
    }

    public Node getChild(int i) {
        return children[i];
    }

    /**
     * Counts array slots, so null gaps left by setChild are included.
     */
    public final int childCount() {
        return children == null ? 0 : children.length;
    }

    public final Token startToken() {
        return token;
    }

    public final void start(Token token) {
        this.token= token;
    }

    @Override
    public String toString() {
        return TemplateParserTreeConstants.jjtNodeName[kind];
    }

}
