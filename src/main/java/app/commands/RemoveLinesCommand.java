/*
 * Rewrites a text file without every line that contains a given text. The parameters are a file
 * name, resolved through console.imageRoot, and one search word; any other count goes to
 * dispatcher, which prints help. All lines are read into a list before the file is overwritten.
 * I/O and runtime failures become a CommandException.
 */
package app.commands;

import app.lexer.CommandException;
import app.lexer.TemplateParser;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Stream;

/**
 * Delete any line containing a particular string in a text file.
 */
public final class RemoveLinesCommand extends BaseCommand {
    RemoveLinesCommand(){
        names = new String[]{"remline"}; 
        helpText = "white%%Help File: %1$s\n" +
                   "blue%%- Usage: %1$s [filename] [text]\n" +
                   "grey%%- Remove every line in the specified file [filename] that\n" +
                   "grey%%- contains [text]\n";
    }
    
    @Override
    public final void execute(boolean silent, String command, String parameters, TemplateParser parser) throws CommandException {        
        String controlString;
        File   file;
        String[] params;
        
        params = parameters.trim().split(" +");
        // Because the input is split on spaces, the search text cannot contain a space: "f a b"
        // has three parts and goes to the dispatcher.
        if (params.length != 2){
            dispatcher.execute(silent, command, parameters, parser);
            return;
        }
        
        controlString      = params[1];
        file               = console.imageRoot.getFile(params[0]);                
        
        try (Stream<String> stream = Files.lines(file.toPath())) {
            // contains is a case-sensitive substring test, so the text "err" also removes lines
            // containing "error".
            List<String> filteredLines = stream
                                            .filter(line -> !line.contains(controlString))
                                            .toList();
            // toList has already read every line, so truncating and rewriting the same file here
            // is done only after reading is complete.
            Files.write(file.toPath(), filteredLines, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);                
        } catch (IOException | RuntimeException ex) {
            // RuntimeException is caught too, which includes the UncheckedIOException that
            // Files.lines throws on bytes it cannot decode.
            throw new CommandException(ex.getMessage());
        }
    }
}
