/*
 * Implemented by nodes that rebuild their source text as a String.
 */
package lex;

public interface Renderable {
    public String render();
}
