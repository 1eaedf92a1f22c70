/*
 * Holds 4096 characters with the line and column of each; position -1 means none read.
 */
package lex;

final class CharBuffer {

	int size = BUFFER_SIZE;
	int length = 0;
	int position = -1;
	char[] chars = new char[BUFFER_SIZE];
	int[] lines = new int[BUFFER_SIZE];
	int[] columns = new int[BUFFER_SIZE];

	private static final int BUFFER_SIZE = 4096;

	public CharBuffer() {}
}
