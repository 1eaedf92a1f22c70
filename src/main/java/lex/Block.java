/*
 * Runs its child commands through a queue, so cancel can drop the statements that have not started
 * yet.
 */
package lex;

import java.util.LinkedList;
import java.util.Queue;

public final class Block extends Command implements Interruptible {

	transient Queue<Command> queue = new LinkedList<Command>();

	public Block(ExecutionContext context) {
		super(context, 28);
	}

	@Override
	public final String render() {
		// Renders one tab deeper than the parent, with each child on its own line.
		setIndent(parentCommand().indent + 1);
		StringBuilder sb = new StringBuilder(super.render());
		for (int i = 0; i < childCount(); i++) {
			sb.append(indentation()).append(getChild(i).render()).append("\n");
		}
		return sb.toString();
	}

	@Override
	public final void execute() throws ExecutionException {
		if (context.halted) {
			return;
		}
		for (int i = 0, l = childCount(); i < l; i++) {
			queue.offer(getChild(i));
		}
		runPending();
    }

    @Override
    public final void runPending() throws ExecutionException {
        while (!context.halted) {
            if (queue.peek() != null) {
                Command c = queue.poll();
                // While an interrupter is set, Interruptible children resume through runPending
                // instead of execute.
                if (context.interrupter != null && c instanceof Interruptible) {
                    ((Interruptible) c).runPending();
                } else {
                    c.execute();
                }
            } else {
                break;
            }
        }
        // After a halt this drops the unrun commands, so a later execute starts from an empty
        // queue.
        queue.clear();
    }

    @Override
    public final void cancel() {
        queue.clear();
    }
}
