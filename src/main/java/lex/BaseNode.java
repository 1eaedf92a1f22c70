/*
 * Holds the tree links shared by nodes: a parent command, an index-addressed child array and the
 * node's kind. toString uses the kind as an index into TokenKindNames.nodeNames.
 */
package lex;

@SuppressWarnings("deprecation")
public class BaseNode implements Node {

	private Command parent;
	
	protected Node[] children;
	
	private int kind;
	
	protected ExecutionContext context;
	
	protected Token token;

	Token pendingToken;

	public BaseNode(int i) {
		this.kind = i;
	}

	public BaseNode(ExecutionContext context, int i) {
		this(i);
		this.context = context;
	}

	@Override
	public final void setParent(Command parent) {
		this.parent = parent;
	}

	public Command getParent() {
		return this.parent;
	}

	@Override
	public final void setChild(Node child, int i)
	{
		// The array grows to exactly i + 1, so setting index 2 on an empty node leaves slots 0 and
		// 1 null, and childCount counts those null slots too.
		if (children == null) {
			children = new Node[i + 1];
		} else if (i >= children.length) {
			final Node[] c = new Node[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		children[i] = child;
	}

	public Node getChild(int i) {
		return children[i];
	}

	public final int childCount() {
		return children == null ? 0 : children.length;
	}

	public final Token getToken() {
		return token;
	}

	public final void setToken(final Token token)
	{
		this.token = token;
	}

	@Override
	public String toString() {
		return TokenKindNames.nodeNames[kind];
	}
}
