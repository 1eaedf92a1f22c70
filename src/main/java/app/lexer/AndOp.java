package app.lexer;

/** 
 * AND operator node.
 *
 * Used for short circuiting AND operator.
 */
public final class AndOp extends BinaryOp {

    public AndOp(TemplateParser p) {
        super(p, 7);
    }

    @Override
    public final void execute() throws CommandException {
        
        // Evaluation stops as soon as a child sets parser.ready.
        if(parser.ready)
            return;

        // Execute left
        getChild(0).execute();

        if(parser.ready)
            return;

        // Abort early if the left value is false
        if(!(Boolean) parser.values[parser.lastIndex]) {
            // The left value must be a Boolean. When it is false, the right child never runs and
            // false remains as the single result.
            parser.values[parser.lastIndex]= Boolean.FALSE;
            return;
        }

        // Execute right
        getChild(1).execute();

        // The two results at lastIndex-1 and lastIndex are replaced by their AND, and the stack
        // shrinks by one.
        if(parser.ready)
            return;

        // Combine both values
        parser.values[--parser.lastIndex]= (Boolean) parser.values[parser.lastIndex] && (Boolean) parser.values[parser.lastIndex + 1];
    }
}
