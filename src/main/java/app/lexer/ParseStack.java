package app.lexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of parsed nodes. Each mark saves the previous base, so the nodes pushed since a mark can
 * be folded into one parent node.
 */
final class ParseStack {

    List<Node> nodes= new ArrayList<>();

    private List<Integer> marks= new ArrayList<>();

    private int top= 0;
    private int base= 0;

    private void push(Node node) {
        nodes.add(node);
        top++;
    }

    final Node popNode() {
        top--;
        // Popping below the base leaves the current scope, so the enclosing base is restored.
        if(top < base) base= marks.remove(marks.size() - 1);
        return nodes.remove(nodes.size() - 1);
    }

    /**
     * Drops the nodes pushed since the last mark, and the mark.
     */
    final void discard() {
        while(top > base)
            popNode();
        base= marks.remove(marks.size() - 1);
    }

    final void openMark() {
        marks.add(base);
        base= top;
    }

    /**
     * Makes the top depth nodes children of node, in source order, and pushes node.
     */
    final void finish(Node node, int depth) {
        base= marks.remove(marks.size() - 1);
        while(depth-- > 0) {
            Node n= popNode();
            n.setParent(node);
            node.setChild(n, depth);
        }
        push(node);
    }

    /**
     * Makes every node pushed since the last mark a child of node, and pushes node.
     */
    final void finish(Node node) {
        finish(node, top - base);
    }
}
