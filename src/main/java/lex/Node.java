/*
 * Serializable tree node accepting a parent command and indexed children.
 */
package lex;

import java.io.Serializable;

public interface Node extends Serializable {

    void setParent(Command parent);
    void setChild(Node child, int i);
}
