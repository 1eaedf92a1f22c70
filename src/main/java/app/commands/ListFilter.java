package app.commands;

import java.io.File;
import java.util.SortedSet;
import java.util.function.Function;
import java.util.function.UnaryOperator;

final class ListFilter {
    /**
     * When invert is true, the formatter outputs nothing for this group.
     */
    boolean invert;
    SortedSet<File> files;
    Function<File,Boolean> filter;
    UnaryOperator<String> nameFormatter;
    
    /**
     * invert is unboxed from Boolean, so a null argument throws NullPointerException.
     */
    public ListFilter(Boolean invert, SortedSet<File> files, Function<File,Boolean> filter, UnaryOperator<String> nameFormatter) {
        this.invert = invert;
        this.files = files;
        this.filter = filter;
        this.nameFormatter = nameFormatter;
    }
}
