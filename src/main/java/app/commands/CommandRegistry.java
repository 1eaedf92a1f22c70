package app.commands;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.errors.CryptoFormatException;
import app.errors.IOFailure;
import app.crypto.EncryptedStreams;
import app.lexer.CommandException;
import app.lexer.ParseException;
import app.lexer.ScriptReader;
import app.lexer.TemplateParser;
import app.lexer.Variable;
import app.settings.SettingsManager;
import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.ScreenManager;
import console.ConsoleKeyHandler;

/**
 * This class contains a static reference to all available {@code Commands}
 */
public class CommandRegistry {
    /**
     * Command maps are keyed by names exactly as the commands report them. execute and hasCommand
     * lowercase the requested name first, so only lowercase names are reachable through them.
     */
    private static final Logger log = LoggerFactory.getLogger(CommandRegistry.class);
    private static final HashMap<String, BaseCommand> commandsByName = new HashMap<>();
    private static final HashMap<String, ScriptCommand> scriptCommandsByName = new HashMap<>();
    /**
     * Keys are always lowercase because every write goes through setVariable, which lowercases
     * them.
     */
    private static final HashMap<String, Variable> variables = new HashMap<>();
    /**
     * This queue is unbounded, so offer always succeeds. poll and peek return null when it is
     * empty, and offering null throws NullPointerException.
     */
    private static final Queue<String> inputQueue = new ConcurrentLinkedQueue<>();
    private static ScheduledThreadPoolExecutor playtimeTimer;

    static {
        // If two commands report the same name, the later registration replaces the earlier one in
        // the map.
        registerCommand(new HelpCommand());
        registerCommand(new PromptCommand());
        registerCommand(new SayCommand());
        registerCommand(new FreeCommand());
        registerCommand(new RunScriptCommand());
        registerCommand(new EditCommand());
        registerCommand(new BackColorCommand());
        registerCommand(new ForeColorCommand());
        registerCommand(new FunctionKeysCommand());
        registerCommand(new SetImageCommand());
        registerCommand(new MusicCommand());
        registerCommand(new ImageViewCommand());
        registerCommand(new PrintCommand());
        registerCommand(new CaptionCommand());
        registerCommand(new CatCommand());
        registerCommand(new ClearScreenCommand());
        registerCommand(new FullscreenCommand());
        registerCommand(new WindowedCommand());
        registerCommand(new WaitCommand());
        registerCommand(new PauseCommand());
        registerCommand(new ExitCommand());
        registerCommand(new RestartCommand());
        registerCommand(new ListCommand());
        registerCommand(new ChangeDirCommand());
        registerCommand(new SkipLineCommand());
        registerCommand(new InputCommand());
        registerCommand(new SayFileCommand());
        registerCommand(new ShowImageCommand());
        registerCommand(new MailCommand());
        registerCommand(new SendMailHelpCommand());
        registerCommand(new SendMailCommand());
        registerCommand(new PwdCommand());
        registerCommand(new MinimizeCommand());
        registerCommand(new MakeDirectoryCommand());
        registerCommand(new RemoveDirectoryCommand());
        registerCommand(new DeleteCommand());
        registerCommand(new MoveCommand());
        registerCommand(new WriteCommand());
        registerCommand(new ClearFileCommand());
        registerCommand(new MergeCommand());
        registerCommand(new AddCharCommand());
        registerCommand(new VersionCommand());
        registerCommand(new PipeCommand());
        registerCommand(new FontCommand());
        registerCommand(new BoldCommand());
        registerCommand(new ItalicCommand());
        registerCommand(new NetworkViewerCommand());
        registerCommand(new PingCommand());
        registerCommand(new TraceCommand());
        registerCommand(new SizeCommand());
        registerCommand(new ScanCommand());
        registerCommand(new ServerInfoCommand());
        registerCommand(new ScannerCommand());
        registerCommand(new ConnectCommand());
        registerCommand(new CompileCommand());
        registerCommand(new DecompileCommand());
        registerCommand(new EncryptFileCommand());
        registerCommand(new DecryptFileCommand());
        registerCommand(new TouchCommand());
        registerCommand(new RemoveLinesCommand());
        registerCommand(new TimeCommand());
        registerCommand(new DateCommand());
        registerCommand(new PathCommand());
        registerCommand(new AddPathCommand());
        registerCommand(new RemovePathCommand());
        registerCommand(new SaveVariableCommand());
        registerCommand(new RetrieveVarCommand());
        registerCommand(new KillVarCommand());
        registerCommand(new ShowPlayTimeCommand());
        registerCommand(new CancelCommand());
        registerCommand(new HitKeysCommand());
        registerCommand(new LockFolderCommand());
        registerCommand(new UnlockFolderCommand());
        registerCommand(new EndCommand());
        // This is evaluated once, at class initialisation. Turning debug logging on later does not
        // register the command.
        if(log.isDebugEnabled())
            registerCommand(new EnvCommand());
        registerCommand(new VarExistsCommand());
        registerCommand(new MyPasswordCommand());
        registerCommand(new MyUsernameCommand());
        registerCommand(new StringMidCommand());
        registerCommand(new LowerCaseCommand());
        registerCommand(new UpperCaseCommand());
        registerCommand(new GetColorCommand());
        registerCommand(new GetBackgroundColorCommand());
        registerCommand(new DirCountCommand());
        registerCommand(new GetFileCommand());
        registerCommand(new FileDataCommand());
        registerCommand(new FileSizeCommand());
        registerCommand(new StringLengthCommand());
        registerCommand(new InstrCommand());
        registerCommand(new ReadLineCommand());
        registerCommand(new IsFileCommand());
        registerCommand(new IsDirCommand());
        registerCommand(new AsciiCommand());
        registerCommand(new ChrCommand());
        registerCommand(new EmailSubjectCommand());
        registerCommand(new SetRecipientCommand());
        registerCommand(new MailFileCommand());
        registerCommand(new ExtractEmailCommand());
        registerCommand(new ExistsCommand());
        registerCommand(new CharsInLineCommand());
        registerCommand(new GetKeyCommand());
        registerCommand(new RandomIntCommand());
        registerCommand(new ListFontsCommand());
        registerCommand(new GetFontCommand());
        registerCommand(new IsNumericCommand());
        registerCommand(new ServerExistsCommand());
        registerCommand(new PingPortCommand());
        registerCommand(new HostnameLookupCommand());
        registerCommand(new IpLookupCommand());
        registerCommand(new MyHostnameCommand());
        registerCommand(new MyIpCommand());
        registerCommand(new RemoteIpCommand());
        registerCommand(new RemoteHostnameCommand());
        registerCommand(new LineCountCommand());
        registerCommand(new BodyCommand());
        registerCommand(new ConnectedNameCommand());
        registerCommand(new GetTimeCommand());
        registerCommand(new StringCharAtCommand());
        registerCommand(new MyAccountCommand());
        registerCommand(new MyMoneyCommand());
        registerCommand(new GetDateCommand());
        registerCommand(new EncryptStringCommand());
        registerCommand(new DecryptStringCommand());
    }

    /**
     * This always returns true. A null value throws NullPointerException.
     */
    public static boolean enqueue(String value) {
        return inputQueue.offer(value);
    }

    /**
     * Returns null when nothing is queued.
     */
    public static String dequeue() {
        return inputQueue.poll();
    }

    public static String peekQueue() {
        return inputQueue.peek();
    }

    private CommandRegistry() {}

    /**
     * Execute the command as ascertained by the parameters.
     * @param requestedName the name of the command to execute
     * @param arguments the arguments for the command
     * @param parser the interpreter running the command
     * @throws CommandException if command fails
     */
    public static void execute(boolean silent, String requestedName, String arguments, TemplateParser parser) throws CommandException {
        // The BaseCommand map is checked before the ScriptCommand map, so a name in both runs the
        // BaseCommand. The command receives the name in its original case. Script files are only
        // tried when neither map has the name.
        String lowerName = requestedName.toLowerCase();
        Command command = commandsByName.get(lowerName) == null ? scriptCommandsByName.get(lowerName) : commandsByName.get(lowerName);
        var screen = ScreenManager.getInstance().consoleScreen;
        // The commands print to the console screen that is current when they run.
        BaseCommand.console = ScriptCommand.console = screen;
        if (command != null)
            command.execute(silent, requestedName, arguments, parser);
        else if (!runScriptFile(requestedName, arguments, parser))
            screen.printError("Command not found: " + requestedName);
    }

    /**
     * Search for the specified script and run it
     * @param requestedName name of the script to run
     * @param parameters list of parameters for the script
     * @param parser interpreter that will run the script
     * @return true if the script was found, false otherwise
     */
    private static boolean runScriptFile(String requestedName, String parameters, TemplateParser parser) throws CommandException {
        var screen = ScreenManager.getInstance().consoleScreen;
        // Path entries are separated by one or more semicolons, so "a;;b" gives "a" and "b". The
        // default is the current directory.
        String[] paths = SettingsManager.getUserSetting("ds.user.path", ".").split(";+");
        // Names with spaces or slashes are rejected here with a CommandException before the name
        // is used in a file pattern.
        String filename = checkMethodName(requestedName);
        for (String path : paths) {
            // listFiles returns null for a path that is not a readable directory, which is
            // skipped, as in listScriptFiles.
            File[] found = screen.imageRoot.getFile(path).listFiles(
                    (dir, name) -> name.matches("^" + Pattern.quote(filename) + "(?:\\.dss)?$"));
            if (found == null) continue;
            for (File file : found) {
                if (file.exists() && file.isFile() && EncryptedStreams.isEncryptedFile(file)) {
                    try (var fis = new FileInputStream(file); var dis = new DataInputStream(fis)) {
                        var buffer = new byte[4096];
                        var out = new ByteArrayOutputStream();
                        int len;
                        // The whole file is read into memory before it runs.
                        while ((len = dis.read(buffer)) >= 0)
                            out.write(buffer, 0, len);
                        runScript(out.toByteArray(), parameters, parser);
                        out.close();
                        // The first matching file wins, searching paths in their configured order.
                        return true;
                    } catch (IOException ex) {
                        log.debug(ex.getMessage(), ex);
                        // An I/O error abandons the rest of this folder, but the search continues
                        // with the next path.
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ensures that the command doesn't contain invalid characters.
     * @param requestedName the name of the command to execute
     * @return the name if valid
     * @throws CommandException if the name contains invalid characters
     */
    @SneakyThrows
    private static String checkMethodName(String requestedName) {
        // The first character may be a letter, digit, '_', '?', '$' or '%'. For example, "2run"
        // and "script.v2" pass, while "a b" and "../x" throw.
        if (!Pattern.matches("[_a-zA-Z0-9?$%][_a-zA-Z0-9-+.#%]*", requestedName))
            throw new CommandException("Invalid method name [\"" + requestedName + "\"]");
        return requestedName;
    }


    /**
     * Registers a {@code Command} so it can be used in scripts.
     * @param command command to use
     */
    private static void registerCommand(BaseCommand command) {
        // Every alias maps to the same command instance.
        for (var name : command.getNames())
            commandsByName.put(name, command);
    }

    /**
     * Registers a {@code Command} so it can be used in scripts.
     * @param command command to use
     */
    private static void registerCommand(ScriptCommand command) {
        for (var name : command.getNames())
            scriptCommandsByName.put(name, command);
    }

    /**
     * Determine whether a command name exists.
     * @param requestedName command name to evaluate
     * @return true if found
     */
    public static boolean hasCommand(String requestedName) throws CommandException {
        // The name is lowercased before validation. An invalid name throws rather than returning
        // false.
        requestedName = requestedName.toLowerCase();
        if (commandsByName.containsKey(requestedName)) return true;
        if (scriptCommandsByName.containsKey(requestedName)) return true;
        String filename = checkMethodName(requestedName);
        var pickOne = listScriptFiles();
        // File names are lowercased here, so this check is case-insensitive, unlike runScriptFile.
        pickOne.removeIf(file -> !file.getName().toLowerCase().matches("^" + Pattern.quote(filename) + "(?:\\.dss)?$"));
        // Exactly one file must match. If both "x" and "x.dss" exist, this returns false.
        // "Intro.DSS" becomes "intro" and matches "intro".
        var name = pickOne.size() == 1 ? pickOne.first().getName().toLowerCase().replaceAll("\\.dss$", "") : "";
        return name.equals(requestedName);
    }



    /**
     * Return a list of the {@code Commands} in this dispatcher.
     * @return list of the {@code Commands} in this dispatcher
     */
    public static SortedSet<BaseCommand> getCommands() {
        // Each call returns a new set, so callers cannot change the registry through it. Aliases
        // sharing one instance appear once.
        return new TreeSet<>(commandsByName.values());
    }

    /**
     * Return a list of the {@code Commands} in this dispatcher.
     * @return list of the {@code Commands} in this dispatcher
     */
    public static SortedSet<ScriptCommand> getScriptCommands() {
        return new TreeSet<>(scriptCommandsByName.values());
    }

    /**
     * <p>Returns a command by name or alias, or null if that command is not found. The {@code
     * Command} may be executed by passing an {@code argument} string to its {@link Command#execute(boolean, String, String, TemplateParser) execute}
     * method.
     *
     * @param name command name to search for
     * @return a {@code Command}, or null if not found
     */
    public static Command findCommand(String name) {
        // Unlike execute, this does not lowercase the name, so mixed-case input misses lowercase
        // registrations.
        if (commandsByName.get(name) == null) return scriptCommandsByName.get(name);
        return commandsByName.get(name);
    }

    /* variable handling methods */

    /**
     * Return the names of all defined Variables.
     * @return variable names
     */
    public static Set<String> getVariableNames() {
        // Returns a copy, so callers can iterate it while variables change.
        return new HashSet<>(variables.keySet());
    }

    /**
     * Get a variable by name.
     * @param key variable name
     * @return the retrieved variable
     */
    public static Variable getVariable(String key) {
        // Lookup is case-insensitive and returns null for an unknown name. A null key throws
        // NullPointerException.
        return variables.get(key.toLowerCase());
    }

    /**
     * Assign a variable name and value.
     * This will overwrite any existing asset that has the same name.
     * @param key name to assign
     * @param value value to assign
     */
    public static void setVariable(String key, Variable value) {
        variables.put(key.toLowerCase(), value);
    }

    /**
     * Remove a variable.
     * @param key name of the variable to remove
     */
    public static void removeVariable(String key) {
        variables.remove(key.toLowerCase());
    }

    /**
     * Remove all variables.
     */
    public static void clearVariables() {
        variables.clear();
    }

    /**
     * Run a script in the context of a {@code CommandRegistry}. The script can be a String,
     * {@code File}, or a byte array.
     *
     * @param script script to run
     * @param parameters optional parameters (each sets a variable, {@code ext1}, {@code ext2}, ..., that can be evaluated)
     * @param parser interpreter to use
     * @throws CommandException if the script fails
     */
    public static void runScript(Object script, String parameters, TemplateParser parser) throws CommandException {
        ConsolePanel console = ScreenManager.getInstance().consoleScreen;
        String cleartext = null;
        ScriptReader sr = null;
        try {
            if (script instanceof byte[]) {
                cleartext = decodeScript((byte[]) script, parser, console);
                // A null result from decodeScript runs as an empty script, so a failed decryption
                // ends after its printed error.
                sr = new ScriptReader(new BufferedReader(new StringReader(cleartext != null ? cleartext : "")));
            } else if (script instanceof String) {
                cleartext = (String) script;
                sr = new ScriptReader(new BufferedReader(new StringReader(cleartext)));
            } else if (script instanceof File) {
                File file = (File) script;
                if (!file.exists()) {
                    console.printError("File not found : " + file.getName());
                    return;
                }
                // FileReader decodes with the platform default charset.
                var newReader = new FileReader(file);
                sr = new ScriptReader(new BufferedReader(newReader));
            }
            TemplateParser engine = new TemplateParser(sr);
            // Parameters split on runs of spaces after trimming, so " a  b " gives ext1="a" and
            // ext2="b". A blank string yields one empty item, which is skipped.
            String[] items = parameters.trim().split(" +");
            for (int i = 0; i < items.length; i++) {
                if (items[i].length() > 0) {
                    Variable param = new Variable(3);
                    param.maxLength = 20;
                    param.name = "ext" + (i + 1);
                    param.value = items[i];
                    // These are global variables. A nested script overwrites its caller's ext
                    // values, and then removes them when it finishes.
                    setVariable(param.name, param);
                }
            }
            try {
                CtrlXListener handleCtrlX = new CtrlXListener(engine);
                ConsolePanel gui = console;
                ConsoleKeyHandler handleKeyInput = gui.console.handler;
                // While the script runs, the normal key handler is replaced by the Ctrl+X
                // listener. The listener is the only way to signal the engine from the keyboard.
                gui.console.removeKeyListener(handleKeyInput);
                gui.console.addKeyListener(handleCtrlX);
                try {
                    // This holds the script text. It is null for File scripts.
                    engine.scriptText = cleartext;
                    engine.parseScript();
                    engine.getRoot().run();
                } catch (ParseException e) {
                    throw new CommandException(e.getMessage());
                } finally {
                    gui.console.removeKeyListener(handleCtrlX);
                    // The normal handler is re-added only if it is absent, so it is never
                    // registered twice.
                    if (Arrays.stream(gui.console.getKeyListeners()).noneMatch(l -> l.equals(handleKeyInput)))
                        gui.console.addKeyListener(handleKeyInput);
                }
            } finally {
                // This removes ext1..extN for every item, including an empty one that was never
                // set.
                for (int i = 1; i <= items.length; ++i) removeVariable("ext" + i);
            }
        } catch (IOException ex) {
            // A file that disappears between the exists check and opening is reported as not
            // found. I/O errors for other script types are dropped silently.
            if (script instanceof File) {
                File file = (File) script;
                console.printError("File not found : " + file.getName());
            }
        }
    }

    @SneakyThrows
    private static String decodeScript(byte[] script, TemplateParser parser, ConsolePanel console) {
        String cleartext = null;
        // Data without the magic header is treated as plain text in the platform default charset.
        if (EncryptedStreams.hasMagic(script)) {
            ByteArrayInputStream bais = null;
            try {
                // The stream is assigned inside the call so the password retry can rewind it. No
                // mark is set, so reset returns to offset 0.
                cleartext = EncryptedStreams.decryptToString(
                        bais = new ByteArrayInputStream(script),
                        new BufferedInputStream(Objects.requireNonNull(CommandRegistry.class.getClassLoader().getResource("com/fenrozo/dsk")).openStream())
                );
            } catch (IOFailure ex) {
                // The variable is created before the input prompt so that input has a target to
                // fill.
                Variable passVar = new Variable(3);
                String var = "password";
                passVar.name = var;
                passVar.maxLength = 20;
                setVariable(var, passVar);
                // These go through execute, so they resolve by name like any other command.
                execute(false, "say", "0 This script is password protected.", parser);
                execute(false, "input", "password Please insert password: ", parser);
                String pass = (String) getVariable(var).value;
                try {
                    bais.reset();
                    cleartext = EncryptedStreams.decryptToString(bais, pass);
                } catch (IOFailure ex2) {
                    console.printError(ex2.getMessage());
                } catch (CryptoFormatException | NoSuchAlgorithmException ex2) {
                    console.printError("Decompilation error: " + ex2.getMessage());
                }
            } catch (CryptoFormatException ex) {
                console.printError("Decompilation error: " + ex.getMessage());
            } catch (ClassNotFoundException ex) {
                // On this path cleartext stays null, and the caller runs an empty script.
                log.debug(ex.getMessage(), ex);
            }
        } else {
            cleartext = new String(script);
        }
        return cleartext;
    }

    /**
     * Generate a list of scripts accessible from the directories in the user path setting.
     * This reads the directory listings and checks every file found, so it is
     * somewhat expensive.
     * @return list of scripts found
     */
    public static SortedSet<File> listScriptFiles() {
        // The map is keyed by bare file name, so the first path containing a name wins, as in
        // runScriptFile.
        Map<String, File> scripts = new TreeMap<>();
        // determine paths to search
        String[] paths = SettingsManager.getUserSetting("ds.user.path", ".").split(";+");
        ConsolePanel screen = ScreenManager.getInstance().consoleScreen;
        // Without a screen there is no root to resolve against, so nothing is listed.
        if (screen == null) return new TreeSet<>();

        for (String path : paths) {
            File folder = screen.imageRoot.getFile(path);
            // Missing folders are skipped, as in runScriptFile.
            if (!folder.exists()) continue;
            for (File entry : Objects.requireNonNull(folder.listFiles())) {
                if (entry.exists() && entry.isFile() && EncryptedStreams.isEncryptedFile(entry)) {
                    if (!scripts.containsKey(entry.getName()))
                        scripts.put(entry.getName(), entry);
                }
            }
        }
        return new TreeSet<>(scripts.values());
    }

    public static void startPlaytimeTimer() {
        if (SettingsManager.getUserSetting("ds.playedTime", Duration.ZERO.toString()) == null)
            SettingsManager.setUserSetting("ds.playedTime", Duration.ZERO);
        // Each tick reads, adds one second and writes back. For example, "PT1M" becomes "PT1M1S".
        Runnable counter = () -> SettingsManager.setUserSetting("ds.playedTime",
                Duration.parse(SettingsManager.getUserSetting("ds.playedTime", Duration.ZERO.toString()))
                        .plusSeconds(1L));
        // A new login replaces the previous login's counter. The first tick runs immediately.
        if (playtimeTimer != null) playtimeTimer.shutdownNow();
        playtimeTimer = new ScheduledThreadPoolExecutor(1);
        playtimeTimer.scheduleAtFixedRate(counter, 0L,1L, TimeUnit.SECONDS);
    }
}
