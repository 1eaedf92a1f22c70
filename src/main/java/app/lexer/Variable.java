package app.lexer;

/**
 * A script variable. type is 20 for var, 21 for var$ and command results.
 */
public class Variable {

    public String name;

    public Object value;

    public int type;

    public int maxLength;

    public Variable(int type) {
        this.type = type;
    }

    /** The value as text, or null when unset. */
    public String getValue() {
        return value == null ? null : value.toString();
    }
}
