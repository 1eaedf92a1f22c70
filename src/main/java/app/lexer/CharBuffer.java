package app.lexer;

/** Character buffer with the line and column of each character */
final class CharBuffer {

    /**
     * chars, lines and columns are parallel arrays of length capacity. limit counts the valid
     * chars and index is the last one read.
     */
    char[] chars;

    int[] lines;

    int[] columns;

    int capacity = 4096;

    int limit = 0;

    int index= -1;

    public CharBuffer() {
        chars= new char[capacity];
        lines= new int[capacity];
        columns= new int[capacity];
    }
}
