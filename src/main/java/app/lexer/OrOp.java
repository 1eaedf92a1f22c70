package app.lexer;

/** 
 * OR operator node.
 *
 * Used for short circuiting OR operator.
 */
public final class OrOp extends BinaryOp {

    public OrOp(TemplateParser p) {
        super(p, 5);
    }

    @Override
    public final void execute() throws CommandException {

        if(parser.ready)
            return;

        // Execute left
        getChild(0).execute();

        if(parser.ready)
            return;

        // Stop early if the left value is true: it remains as the single result
        if((Boolean) parser.values[parser.lastIndex])
            return;

        // Execute right
        getChild(1).execute();

        if(parser.ready)
            return;

        // Combine both values
        parser.values[--parser.lastIndex]= (Boolean) parser.values[parser.lastIndex] || (Boolean) parser.values[parser.lastIndex + 1];
    }
}
