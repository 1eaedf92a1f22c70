/*
 * Removes one directory from the semicolon-separated search path kept in the user setting
 * ds.user.path. The setting is read with "." as its default and split into entries. The matching
 * entry is dropped and the rest is joined back and saved. An unmatched directory leaves the
 * setting unchanged and only prints a message.
 */
package app.commands;

import app.lexer.TemplateParser;
import app.settings.SettingsManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remove an item from the search path.
 * If one ore more paths are set the command can be found in those paths.
 */
public final class RemovePathCommand extends BaseCommand {    
    RemovePathCommand(){
        names = new String[]{"rempath"};
        helpText = "blue%%- Usage: %1$s [directory]\n" + 
                   "grey%%- Remove a directory which will be searched for commands.\n" +                                  
                   "grey%%- To view the $path string, use the $path command.\n";        
    }
    
    @Override
    public final void execute(boolean silent, String command, String parameters, TemplateParser parser){
        String   path;
        String   directory;
        String[] pathToProcess;
        List<String>  fragments;        
        
        // When the setting is unset, "." is used as the path, so removing "." from it stores an
        // empty path.
        path = SettingsManager.getUserSetting("ds.user.path", ".");
                
        pathToProcess = parameters.trim().split(" +");
        // Backslashes become forward slashes before matching, so the input "a\b" removes a stored
        // "a/b".
        directory = pathToProcess[0].replace("\\", "/");
        
        // Quit if the syntax is not properly used.
        if (pathToProcess.length != 1 || directory.equals("")){
            // Blank input splits into one empty string, so it is caught by the empty-directory
            // test rather than the count test.
            showError(silent, "Wrong number of parameters!\n" +
                                    "See \"help " + command + "\".");
            return;
        }
        
        // Splitting on ";+" treats runs of semicolons as one separator, so "a;;b" gives a and b.
        // The ArrayList copy is needed because Arrays.asList cannot remove.
        fragments = new ArrayList<>(Arrays.asList(path.split(";+")));
        // remove drops only the first exact, case-sensitive match, so a second identical entry
        // stays.
        if (!fragments.remove(directory)) {
            showMessage(silent, "\"" + directory + "\" not found in $path.\n" +
                                      "Nothing to delete.");
            return;
        }
        
        // Rejoining with single semicolons rewrites the whole setting; removing the only entry
        // stores an empty string.
        SettingsManager.setUserSetting("ds.user.path", String.join(";", fragments));        
    }    
}
