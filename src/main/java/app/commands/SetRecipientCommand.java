/*
 * Stores the trimmed parameter as the recipient address in the variable named after the command.
 * Blank input returns before super.execute, so nothing runs and the variable keeps its old value.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

/**
 * Set email sending recipient.
 */
public final class SetRecipientCommand extends ScriptCommand {
    SetRecipientCommand(){
        names = new String[]{"rcpt"};
        help = "white%%Help File: %1$s\n" +
               "blue%%- Usage:  %1$s [email address]\n" +
               "grey%%- Set the email reciever to [email address].\n" +
               "grey%%- The return value is stored in %%%1$s%%.\n";
    }

    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters, 
                              TemplateParser parser) throws CommandException {
        // No parameter? do nothing.
        if (commandParameters.trim().equals(""))
            return;
        
        super.execute(silent, commandName, commandParameters, parser);
        // The address is stored as given after trimming; no format check is made.
        CommandRegistry.getVariable(commandName).value = commandParameters.trim();
    }
}
