package app.lexer;

/** Root node of a script */
 public class RootNode extends Node {

    /**
     * Create a root node.
     */
    public RootNode(TemplateParser p) {
        super(p, 0);
    }

    /**
     * Render the script as a readable String.
     */
    @Override
    public final String render() {
        return getChild(0).render();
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
            getChild(0).execute();
        } catch(NumberFormatException e) {
            throw new CommandException(this, e.getMessage());
        }
    }

    /**
     * Run the script: the same as execute.
     */
    public final void run() throws CommandException {
        execute();
    }
}
