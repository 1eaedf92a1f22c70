/*
 * Unchecked IllegalStateException subtype carrying no message or added state.
 */
package lex;

@SuppressWarnings("deprecation")
final class ParseStateException extends IllegalStateException {}
