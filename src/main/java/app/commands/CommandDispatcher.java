package app.commands;

import app.lexer.TemplateParser;

/**
 * The shared fallback that misused commands hand their call to (HelpCommand, which prints the
 * command's help).
 */
public interface CommandDispatcher {

    public void execute(boolean silent, String commandName, String commandParameters, TemplateParser parser);
}
