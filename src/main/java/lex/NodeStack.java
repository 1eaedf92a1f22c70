/*
 * Builds a tree bottom-up: nodes are pushed, a mark records where a construct begins, and a
 * collapse pops the nodes above it into a command as its children. That command is then pushed.
 * Marks nest as a stack of saved bases.
 */
package lex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class NodeStack implements Serializable {

    List<Node> stack = new ArrayList<Node>();

    private List<Integer> marks = new ArrayList<Integer>();

    private int top = 0;
    private int base = 0;

    private boolean modified;

    private void push(Command node)
    {
        stack.add(node);
        top++;
    }

    public final Node pop()
    {
        top--;
        // Popping below the current base also discards the mark that set it.
        if (top < base) base = marks.remove(marks.size() - 1);
        return stack.remove(stack.size() - 1);
    }

    // Number of nodes pushed since the last mark
    private int depth()
    {
        return top - base;
    }

    public final void popToMark() {
        while (top > base)
            pop();
        base = marks.remove(marks.size() - 1);
    }

    public final void pushMark()
    {
        marks.add(base);
        base = top;
    }

    public final void collapse(Command command, int depth) {
        base = marks.remove(marks.size() - 1);

        // Children fill from the highest index down, keeping source order: with A, B and C on top
        // and depth 3, C becomes child 2 and A becomes child 0.
        while (depth-- > 0) {
            final Node n = pop();
            n.setParent(command);
            command.setChild(n, depth);
        }
        push(command);
        modified = true;
    }

    public final void collapseAll(Command command) {

        final int depth = depth();

        base = marks.remove(marks.size() - 1);
        int d = depth;

        while (d-- > 0) {
            final Node n = pop();
            n.setParent(command);
            command.setChild(n, d);
        }
        push(command);
        modified = true;
    }
}
