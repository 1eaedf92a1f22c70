package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;

/**
 * Commands must implement compareTo. The first entry of getNames is the name that help listings
 * show.
 */
public interface Command extends Comparable<Command> {

    /**
     * Returns available shortcuts for commands.
     * 
     * @return list of shortcuts for commands.
     */
    public String[] getNames();

    /**
     * Return help on a particular topic.
     * 
     * @param topic help file topic
     * @return text of a help string
     */
    public String getHelp(String topic);

    /**
     * Executes the command.
     * 
     * @param silent whether the command runs silently (called with a leading "*")
     * @param commandName the name the command was called with
     * @param commandParameters the parameters of the command
     * @param parser parser for evaluating expressions
     * @throws CommandException thrown when execution has failed
     */
    public void execute(boolean silent, String commandName, String commandParameters, TemplateParser parser) throws CommandException;
}
