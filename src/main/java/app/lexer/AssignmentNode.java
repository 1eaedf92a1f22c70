package app.lexer;

import app.commands.CommandRegistry;

/** Assigns a value to an existing variable */
public final class AssignmentNode extends Node {

    /** 
     * Value to assign to the variable.
     */
    private transient Object value;

    /**
     * Constructor.
     */
    public AssignmentNode(TemplateParser p) {
        super(p, 4);
    }

    @Override
    public final String render() {
        return super.render() +"!"+ getChild(0).render() +"="+ getChild(1).render();
    }

    @Override
    public final void execute() throws CommandException {

        if(parser.ready)
            return;

        // Get variable name
        String variable= ((VariableRef) getChild(0)).name;

        // Execute
        if(childCount() > 1) {

            // With only the name child, value keeps what an earlier execute of this node stored,
            // or null on the first run.
            if(parser.ready)
                return;

            // Execute the right node
            getChild(1).execute();

            // Popping the result shrinks the value stack by one.
            if(parser.ready)
                return;

            // Get the result
            value= parser.values[parser.lastIndex--];
        }

        // Check for template references and expand
        if(variable.contains("%")) {

            // Expand template
            Object o= parser.expandTemplate(variable);

            // Get operand
            if(o instanceof String)
                variable=(String) o;
            else
            if(o instanceof byte[])
                variable= new String((byte[]) o);
        }

        // Check if the variable exist
        Variable var= CommandRegistry.getVariable(variable);

        // The lookup uses the name after % template expansion. An expansion result that is neither
        // a String nor byte[] leaves the name unchanged. Only existing variables are assigned;
        // none is created.
        if(var != null) {

            // Set the new variable value
            var.value= value;
        } else {
            throw new CommandException(this, "Variable \""+ variable +"\" does not exist");
        }
    }
}
