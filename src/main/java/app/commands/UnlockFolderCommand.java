package app.commands;

/*
 * unlockfolder: only provides the help text, executing it uses the inherited
 * default implementation.
 */
public final class UnlockFolderCommand extends BaseCommand {

    /**
     * There is no execute override, so running unlockfolder only prints the BaseCommand
     * not-implemented error.
     */
    UnlockFolderCommand() {
        names = new String[]{"unlockfolder"};
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [folder] [password]\n"
                + "grey%%- [folder] Complete folder path you with to unlock\n"
                + "grey%%- [password] Current password is needed to unlock the folder to prevent\n"
                + "grey%%- unauthorized access.\n";
    }
}
