/*
 * An unchecked exception type that declares no fields or constructors.
 */
package app.lexer;

final class BacktrackSignal extends IllegalStateException {}
