/*
 * Provides the lockfolder name and its help text, and nothing more.
 */
package app.commands;

/*
 * lockfolder: only provides the help text, executing it uses the inherited
 * default implementation.
 */
public final class LockFolderCommand extends BaseCommand {

    LockFolderCommand() {
        names = new String[]{"lockfolder"};
        // getHelp runs this through String.format, so %1$s becomes the command name and each %%
        // becomes a single %. With cmd "lockfolder", the first line becomes "white%Help File:
        // lockfolder".
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [folder] [password]\n"
                + "grey%%- [folder] Complete folder path you with to lock.\n"
                + "grey%%- [password] Password which will be required to access the locked\n"
                + "grey%%- folder later. To unlock a folder use [unlockfolder]. To change a password\n"
                + "grey%%- you must first use [unlockfolder] and then use [lockfolder].\n";
    }
}
