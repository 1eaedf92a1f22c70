/*
 * Lets a command resume its queued work or drop it.
 */
package lex;

public interface Interruptible {
	void runPending() throws ExecutionException;
	void cancel();
}
