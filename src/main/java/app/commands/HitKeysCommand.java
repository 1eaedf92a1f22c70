package app.commands;

import app.lexer.TemplateParser;

/**
 * Internal command. Hands the given keystrokes to the key queue
 * that is read by getkey.
 */
public final class HitKeysCommand extends BaseCommand {
    /**
     * No helpText is set, so help listings skip this command. The whole parameter string is queued
     * as one entry for getkey.
     */
    HitKeysCommand() {
        names = new String[]{"hitkeys"};
    }
    
    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters, 
                              TemplateParser parser){
        
        // Add all keystrokes to a queue for later use.
        CommandRegistry.enqueue(commandParameters);        
    }
}
