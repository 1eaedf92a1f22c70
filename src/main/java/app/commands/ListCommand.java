/*
 * Lists a directory under the console's image root in three groups: directories in brackets,
 * scripts without their .dss suffix, and other files. Option letters choose which groups appear.
 * listInto fills two sorted sets, and the formatter lambda turns each group into wrapped text
 * through a ListFilter. The groups are then printed in their own colors, and the original
 * foreground color is restored afterwards.
 */
package app.commands;

import java.awt.Color;
import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;

import app.crypto.EncryptedStreams;
import app.lexer.TemplateParser;

/**
 * Lists all files and directories in the current directory or the path
 * provided, optionally including hidden files
 *
 */
public final class ListCommand extends BaseCommand {
	
    /**
     * A true invert yields an empty string. Otherwise each name that passes the filter is appended
     * in its format, and a newline comes before the next name once the running width is over 60.
     * The width adds the raw name length plus 2, so with 20-letter names the widths are 22, 44 and
     * 66, and the fourth name starts a new line.
     */
    private Function<ListFilter, String> formatter = listFilter -> {
		StringBuilder s = new StringBuilder();
		int outputCount = 0;	
		if (!listFilter.invert) {
			for (File d : listFilter.files) {
				if (Boolean.TRUE.equals(listFilter.filter.apply(d))) {
					if (outputCount > 60) {
						s.append("\n");
						outputCount = 0;
					}
					s.append(listFilter.nameFormatter.apply(d.getName()));
					outputCount += d.getName().length() + 2;
				}
			}
		}
		return s.toString();
	};
    
    ListCommand() {
        names = new String[]{"ls", "dir", "list"};
        helpText = "white%%Help File: %1$s\n"
                + "blue%%- Usage: %1$s [-adfs] [PATH]\n"
                + "grey%%- Displays all files and directories in PATH or in the current directory when PATH is not specified.\n"
                + "grey%%- Options:\n"
                + "grey%%-   -a\tshow also hidden files)\n" 
                + "grey%%-   -d\tfilter directories\n" 
                + "grey%%-   -f\tfilter files\n" 
                + "grey%%-   -s\tfilter scriptfiles\n";
    }

    @Override
    public final void execute(boolean uiAlreadyContacted, String store, final String args, final TemplateParser parser) {

        // hidden starts true, -a sets it to false, and it is passed as listInto's second argument.
        boolean hidden = true;
        boolean foldersOnly = false;
        boolean scriptsOnly = false;
        boolean filesOnly = false;

        String path = ".";

        // An option token can hold several letters, so "-ad" sets two options. The last non-option
        // token becomes the path. With empty args, the single empty token replaces "." as the
        // path.
        for (String arg : args.trim().split(" +")) {
            if (arg.startsWith("-")) {
                for (char c : arg.substring(1).toCharArray()) {
                    switch (c) {
                        case 'f':
                            filesOnly = true;
                            break;
                        case 's':
                            scriptsOnly = true;
                            break;
                        case 'a':
                            hidden = false;
                            break;
                        case 'd':
                            foldersOnly = true;
                            break;
                        default:
                            // An unknown letter hands the whole call to the dispatcher directly
                            // and lists nothing. Unlike runFallback, this does not check
                            // uiAlreadyContacted.
                            dispatcher.execute(uiAlreadyContacted, store, args, parser);return;
                    }
                }
            } else {
                path = arg;
            }
        }

        // After this block each flag means "hide this group". With -d the flags become folders
        // false, scripts true and files true, so only directories show. With no options all three
        // stay false, and every group is shown.
        if (foldersOnly || scriptsOnly || filesOnly) {
        	foldersOnly = !foldersOnly;
        	scriptsOnly = !scriptsOnly;
        	filesOnly = !filesOnly;
        }
        
        SortedSet<File> files = new TreeSet<>();
        SortedSet<File> directories = new TreeSet<>();

        // Both sets are TreeSets, so each group is printed in File's natural path order.
        console.imageRoot.listInto(path, hidden, files, directories);

        // give folder format  
        String folders = formatter.apply(new ListFilter(foldersOnly, directories, 
        		f -> true,  
        		name -> "[" + name + "]  "));
        // give script format
        String scripts = formatter.apply(new ListFilter(scriptsOnly, files, 
        		EncryptedStreams::isEncryptedFile,  
        		name -> name.replaceAll("\\.dss$", "") + "  "));
        // give file format
        String fileList = formatter.apply(new ListFilter(filesOnly, files, 
        		((f) -> !EncryptedStreams.isEncryptedFile(f)), 
        		name -> name + "  "));
        // The foreground color is saved because the scripts and files are printed in their own
        // colors, and it is reset at the end.
        Color c = console.console.getForeground();
        // The header is printed through printError every time, even when all three groups are
        // empty.
        console.printError("Current Directory: " + console.imageRoot.relativePath());
        if (folders.length() > 0) {
            console.printInfo(folders);
        }
        if (scripts.length() > 0) {
        	console.setTextColor(Color.decode("0xA0FFB0"));
            console.println(scripts);
        }
        if (fileList.length() > 0) {
        	console.setTextColor(Color.white);
            console.println(fileList);
        }
        console.setTextColor(c);
    }

}
