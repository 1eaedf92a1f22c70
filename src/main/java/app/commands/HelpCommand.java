package app.commands;

import app.lexer.TemplateParser;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.TreeSet;

/**
 * Print an overview of all commands or long text for a particular command.
 */
public final class HelpCommand extends BaseCommand implements CommandDispatcher {
    HelpCommand(){
        // This instance becomes both ScriptCommand.fallbackCommand and dispatcher. Misused commands
        // land in execute below under their own name, which prints that command's help.
        ScriptCommand.fallbackCommand = dispatcher = this;
        names = new String[]{"help"};
    }

    /**
     * Returns help on a particular topic.
     * @param topic the topic to retrieve help text for
     * @return the requested help text
     */
    @Override
    public final String getHelp(String topic) {
        // The built-in topics are "vf", "commands" and "help". An empty string means the topic is
        // not built in.
        switch (topic) {
            case "vf":
                return "white%Help File: Variable Functions\ngrey%- Available functions:\n" + commandList() +
                       "grey%- To see detailed help on a particular command use: help [function]\n";            
            case "commands":
            {
                StringBuilder str = new StringBuilder("white%Help File: Identical Commands List\n") 
                                        .append("grey%- There are different ways to use each command\n")
                                        .append("grey%- Each of the commands in the same [] perform identical actions\n");            
                str.append(aliasList());
                str.append("grey%- To see detailed help on a particular command use: help [command]\n");
                return str.toString();
            }
            case "help":
                TreeSet<String> alphabetical = new TreeSet<>();
                // Only BaseCommand entries with helpText and at least one name are listed, each
                // under its first name.
                for (BaseCommand cmd: CommandRegistry.getCommands()) 
                    if (cmd.helpText != null && cmd.names != null && cmd.names.length > 0) 
                        alphabetical.add(cmd.names[0]);
                
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("blue%- ");
                // 7 is the length of "blue%- ". The wrap test runs before appending, so a line can
                // pass 80 by one name.
                int linePos = 7;
                for (String s: alphabetical) {
                    if (linePos > 80) { 
                        strBuilder.append("\nblue%- ");
                        linePos = 7;
                    }
                    strBuilder.append(s).append("; ");
                    linePos += s.length() + 2;
                }
                return   "white%Help File: Console\n" + 
                         "grey%- Available commands:\n" +
                         strBuilder.substring(0, strBuilder.length()-2) + "\n" +
                         "grey%- To see the identical command list (eg - list; ls; dir) use: help commands\n" +
                         "grey%- To see detailed help on a particular command use: help [command]\n" +
                         "grey%- To run a compiled script; simply type its filename followed by any required parameters.\n" +
                         "grey%- To see a list of variable functions, type: help vf\n";            
            default:
                return "";
        }
    }        

    /** 
     * Generate a list of available commands as a string.
     * @return a list of all available commands as a String 
     */
    private static String commandList(){
        TreeSet<String> alphabetical = new TreeSet<>();
        
        // A non-null getHelp("") marks a script command as documented.
        for (ScriptCommand cmd: CommandRegistry.getScriptCommands()) 
            if (cmd.getHelp("") != null && cmd.names != null && cmd.names.length > 0) 
                alphabetical.add(cmd.names[0]);
        
        StringBuilder str = new StringBuilder();
        str.append("blue%- ");
        int linePos = 7;
        for (String s: alphabetical) {
            if (linePos > 80) { 
                str.append("\nblue%- ");
                linePos = 7;
            }
            str.append(s).append("; ");
            linePos += s.length() + 2;
        }
        return str.substring(0, str.length()-2) + "\n";
    }

    /** Generate a list of commands that have multiple aliases. */
    private static String aliasList(){
        int linePos = 7;        
        StringBuilder str = new StringBuilder();
        str.append("blue%- ");
        for (BaseCommand cmd : CommandRegistry.getCommands()) {
            // Commands without helpText, the function keys command and single-name commands
            // are left out.
            if (cmd.helpText == null || (cmd instanceof FunctionKeysCommand) || cmd.getNames().length <= 1) 
                continue;
            
            if (linePos > 80) {
                str.append("\nblue%- ");
                linePos = 7;
            }
            StringBuilder subStr = new StringBuilder("[");
            for (String name : cmd.getNames()){
                subStr.append(name).append(", ");
                // Each name plus its ", " counts toward the wrap width.
                linePos += name.length() + 2;
            } 
            str.append(subStr.substring(0, subStr.length()-2)).append("]   ");
            linePos += 3;
        }
        str.append("\n");

        return str.toString();
    }
    
    @Override
    public final void execute(boolean silent, 
                              String commandName, 
                              String commandParameters, 
                              TemplateParser parser) {

        // Both strings are lowercased, so topics and command lookup ignore case.
        String command    = commandName.toLowerCase();   // Command we need to get help on.
        String parameters = commandParameters.toLowerCase();     
                
        // Having "help" as first word before another command is the same as using help on that command.
        if (command.equals("help")) {
            // Simple help request?
            if (parameters.trim().equals(""))
                parameters = "help";

            // Is it one of the built-in help topics?
            if (!getHelp(parameters.trim()).equals("")) {
                printHelp(getHelp(parameters.trim()));
                return;
            }

            // Find and print help on a command.
            command = parameters.trim();
        }
        
        Command cmd = CommandRegistry.findCommand(command);
        if (cmd != null) {        
            printHelp(cmd.getHelp(command));                
        } else {
            console.printError("unnknown command " + command);
        }
    }    
    
    /**
     * @param helpString help string to print on the Console
     */
    private static void printHelp(final String helpString){
        // Print, if there's actually something.
        if (helpString == null || "".equals(helpString)) return;
        
        printColored(helpString);
    }    
    
    /**
     * Print a message on console. A control code before the first '%'
     * of a line determines the color of that line:
     * "grey" makes a grey line, "blue" uses the 'info' color,
     * anything else prints white.
     * @param message optional control code, then the message to print 
     */
    private static void printColored(final String message){
        BufferedReader reader = new BufferedReader(new StringReader(message));                                        
        
        // The current colour is saved so it can be restored after the help text.
        final Color origColor = console.console.getForeground();
        String line;        
        try{
            while ((line = reader.readLine()) != null) {
                // The first '%' splits control from text. With none, percent is -1, so substring(0)
                // prints the whole line in white.
                int    percent = line.indexOf('%');
                Color theColor = Color.WHITE;
                if (percent >= 0) {
                    String control = line.substring(0, percent);            
                    // Only "grey" and "blue" are recognised. "white" or any other control prints
                    // white, and "blue" maps to the "info" entry.
                    if (control.equals("grey")) theColor = ColorCommand.colors.get("grey");
                    if (control.equals("blue")) theColor = ColorCommand.colors.get("info");            
                }
                console.setTextColor(theColor);
                console.println(line.substring(percent + 1));
            }
        } catch (IOException ioex) {
            // Do nothing
        } finally {
            // The previous colour is restored even if printing fails.
            console.setTextColor(origColor);
        }
    }        
}
