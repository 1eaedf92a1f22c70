/*
 * Stores in the store variable whether a variable with the trimmed argument as its name is
 * registered.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import app.lexer.Variable;

/*
 * varexists VARIABLE
 */
public final class VarExistsCommand extends ScriptCommand {

    VarExistsCommand() {
        names = new String[]{"varexists"};
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) throws CommandException {
        // The lookup happens before super.execute runs.
        Variable var = CommandRegistry.getVariable(args.trim());

        super.execute(uiAlreadyContacted, store, args, parser);

        // The result is true for any registered variable, even one whose value is null.
        CommandRegistry.getVariable(store).value = var != null;
    }

}
