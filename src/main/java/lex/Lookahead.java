/*
 * Linked entry pairing a token kind with a token and position.
 */
package lex;

final class Lookahead {

	int kind;

	Token token;

	int position;

	Lookahead next;
}
