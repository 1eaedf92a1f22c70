package app.lexer;

import java.util.LinkedList;
import java.util.Queue;

/** Statement list node */
public final class StatementListNode extends Node implements Finishable {

    /**
     * Queue of statements waiting to be executed in FIFO order.
     * The queue is set as "transient" as this doesn't need to
     * be persisted to any kind of stream.
     */
    transient Queue<Node> pending= new LinkedList<>();

    /**
     * Constructor.
     */
    public StatementListNode(TemplateParser p) {
        super(p, 28);
    }

    /**
     * Render the script as a readable String.
     */
    @Override
    public final String render() {

        // Children are rendered one indent level deeper than the context.
        setIndent(getParent().indent + 1);

        StringBuilder builder= new StringBuilder();

        // Comments on empty lines, and before the keyword that closes the list, take lines of
        // their own; a comment behind a statement stays behind it.
        Token token= startToken(), last= endToken.next;
        for(int i= 0; i < childCount(); ++i) {
            Node child= getChild(i);
            for(; token != null && before(token, child.startToken()); token= token.next)
                builder.append(comments(token, indent(), "\n"));

            // Render the next statement
            builder.append(indent()).append(child.render()).append(tail(child.endToken.next)).append("\n");
            for(token= child.endToken.next; token != null && token.kind != 6; token= token.next) {}
            if(token != null && token != last)
                token= token.next;
        }
        for(; token != null; token= token == last ? null : token.next)
            builder.append(comments(token, indent(), "\n"));

        return builder.toString();
    }

    private static boolean before(Token token, Token other) {
        return token.beginLine < other.beginLine || token.beginLine == other.beginLine && token.beginColumn < other.beginColumn;
    }

    /**
     * Execute the current script line recursively.
     */
    @Override
    public final void execute() throws CommandException {

        // All children are queued before any of them runs.
        if(parser.ready)
            return;

        // Enque next script statements
        for(int i= 0; i < childCount(); ++i)
            pending.offer(getChild(i));

        // Execute the line
        link();
    }

    /**
     * Statements run in order until the queue empties or parser.ready is set. Whatever is still
     * queued is then dropped, so a stop ends this list.
     */
    @Override
    public final void link() throws CommandException {
        
        // Execute and dequeue statements until we have run out.
        while(!parser.ready && pending.peek() != null) {

            Node next= pending.poll();

            // While a GOTO's jump is in progress, finishable
            // statements are linked instead of executed.
            if(parser.jumpTarget != null && next instanceof Finishable) {

                ((Finishable) next).link();
            } else next.execute();
        }

        // Ensure the queue is empty
        pending.clear();
    }

    /**
     * Drop any statements still queued.
     */
    @Override
    public final void finish() {
        // Ensure the queue is empty
        pending.clear();
    }
}
