package app.lexer;

/** Root node of a script */
 public class ScriptNode extends BaseNode {

    /**
     * Create a root node.
     */
    public ScriptNode(TemplateParser p) {
        super(p, 0);
    }

    /**
     * Render the script as a readable String.
     */
    @Override
    public final String render() {
        return getChildNode(0).render();
    }

    /**
     * Execute the current script line recursively.
     */
    @Override
    public final void execute() throws CommandException {
        if(parser.ready)
            return;

        // A NumberFormatException from any node below reaches callers as a CommandException with
        // the same message.
        try {
            getChildNode(0).execute();
        } catch(NumberFormatException e) {
            throw new CommandException(this, e.getMessage());
        }
    }
}
