/*
 * Tests the console commands by calling CommandRegistry.execute directly, as a script's command
 * node would, after one login through GameFixture. exec runs a command, waits for the Swing event
 * queue, and returns the console output. value reads the variable registry, where function
 * commands store their results. All tests share the logged-in console, its current folder, the
 * variable registry and the key queue. Tests that change the folder, search path or static console
 * fields put them back, so later tests start from the user's root.
 */
package app.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.errors.PathException;
import app.lexer.CommandException;
import app.lexer.ScriptReader;
import app.lexer.TemplateParser;

import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.GameFixture;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The console commands, called through the registry as a typed line calls them. */
class ConsoleCommandsTest {

    /**
     * Shared by every test; its imageRoot is the user's file tree and current folder, and its
     * console component carries the key listeners.
     */
    private static ConsolePanel console;

    @BeforeAll
    static void logIn() throws Exception {
        // Runs once for the class, so files, variables and queued keys left by one test are
        // visible to the next.
        console = GameFixture.login("Bcommands", "pw");
    }

    /** Runs a command as the script's command node does, and answers what it printed. */
    static String exec(String name, String args) throws Exception {
        // The parser wraps an empty script, so the command gets a parser context without any
        // statements of its own.
        CommandRegistry.execute(false, name, args, new TemplateParser(new ScriptReader(new BufferedReader(new StringReader("")))));
        // An empty task posted with invokeAndWait returns only after every event queued before it
        // has run. Output the command printed through the event queue is therefore in the console
        // before GameFixture.output reads it.
        SwingUtilities.invokeAndWait(() -> { });
        return GameFixture.output();
    }

    static Object value(String variable) {
        // Throws NullPointerException for an unset variable, so tests that expect a variable to be
        // absent call getVariable themselves.
        return CommandRegistry.getVariable(variable).value;
    }

    static File file(String path) {
        // Resolves the path against the user's file tree, giving the test direct file access
        // beside the commands.
        return console.imageRoot.getFile(path);
    }

    @Test
    void fileCommandsWorkInTheUsersFolderAndSayWhatIsMissing() throws Exception {
        exec("md", "docs");
        exec("cd", "docs");
        assertTrue(exec("pwd", "").contains("Current Directory: /docs"));
        exec("write", "a.txt hello world");
        exec("write", "c.txt bye");
        // The merge appends c.txt to a.txt, which the cat below shows as two lines.
        exec("merge", "a.txt c.txt");
        exec("del", "c.txt");
        assertTrue(exec("cat", "a.txt").contains("hello world\nbye\n"));
        // Removing the line "bye" leaves a single line, which the file read after the move
        // confirms.
        exec("remline", "a.txt bye");
        exec("move", "a.txt b.txt");
        exec("cd", "~");
        assertEquals(List.of("hello world"), Files.readAllLines(file("docs/b.txt").toPath()));
        assertTrue(exec("ls", "docs").contains("b.txt"));
        // After the move a.txt is gone, so cat reports it missing instead of printing it.
        assertTrue(exec("cat", "docs/a.txt").contains("docs/a.txt does not exist"));
        assertTrue(exec("move", "docs/b.txt").contains("Usage: move [filename1] [filename2]"));
        assertTrue(exec("rd", "docs").contains("Directory docs is not empty"));
        exec("del", "docs/b.txt");
        exec("rd", "docs");
        assertFalse(file("docs").exists());
    }

    @Test
    void pathsOutsideTheRootAreRefusedAndRdWithoutANameKeepsTheCurrentFolder() throws Exception {
        // Leaving the root throws instead of printing. The next assertion shows the current folder
        // stays "/".
        assertThrows(PathException.class, () -> exec("cd", ".."));
        assertEquals("/", console.imageRoot.relativePath());
        assertTrue(exec("cat", "../Bcommands.key").contains("does not exist"));
        exec("md", "empty");
        exec("cd", "empty");
        // Without a folder name rd only prints usage, and the folder the console stands in still
        // exists afterwards.
        assertTrue(exec("rd", "").contains("Usage: rd [-rf] [directory]"));
        assertTrue(console.imageRoot.current.isDirectory());
        exec("cd", "~");
        // chdir behaves as cd, moving into "/empty".
        exec("chdir", "empty");
        assertEquals("/empty", console.imageRoot.relativePath());
        exec("cd", "~");
    }

    @Test
    void fileFunctionsStoreTheirResultInTheirVariable() throws Exception {
        exec("md", "ff");
        exec("write", "ff/f.txt first line");
        exec("write", "ff/f.txt second");
        // Each function stores its result in the variable named after it, for example linesinfile
        // counts 2 lines.
        exec("linesinfile", "ff/f.txt");
        exec("strline", "ff/f.txt 2");
        exec("charsinline", "ff/f.txt 1");
        exec("strfilename", "ff/f.txt 1");
        exec("dircount", "ff");
        exec("getfile", "ff 1");
        exec("isdir", "ff");
        // The expected values follow the variables in order. charsinline gives ten, the length of
        // "first line". dircount gives one because only f.txt exists so far.
        assertEquals(List.of(BigInteger.TWO, "second", BigInteger.TEN, "i", BigInteger.ONE, "f.txt", true),
                Arrays.asList(value("linesinfile"), value("strline"), value("charsinline"), value("strfilename"),
                        value("dircount"), value("getfile"), value("isdir")));
        // A missing file prints a message here, while linesinfile at the end of the test throws
        // CommandException for the same case.
        assertTrue(exec("strfilename", "ff/none.txt 1").contains("File not found."));
        // Created with Files, not md, so the mixed-case name "Up" reaches isdir unchanged.
        Files.createDirectories(file("ff/Up").toPath());
        exec("isdir", "ff/Up");
        assertEquals(true, value("isdir"));
        exec("isdir", "FF"); // md made it lower-cased
        assertEquals(true, value("isdir"));
        assertThrows(CommandException.class, () -> exec("linesinfile", "ff/none.txt"));
    }

    @Test
    void textAndVariableFunctions() throws Exception {
        exec("ucase", "abc");
        // Arguments are 1-based: from position 2, take 2 characters of "ABC", giving "BC". instr
        // then finds "BC" at position 2 and strlen gives 3.
        exec("strmid", "ucase 2 2");
        exec("instr", "ucase strmid");
        exec("strlen", "ucase");
        exec("chr", "66");
        assertEquals(List.of("ABC", "BC", BigInteger.TWO, BigInteger.valueOf(3), "B"),
                Arrays.asList(value("ucase"), value("strmid"), value("instr"), value("strlen"), value("chr")));
        assertTrue(exec("strmid", "ucase 0 2").contains("Usage: strmid"));
        // rndint with bound 0 must print usage instead of running on; the timeout fails the test
        // after ten seconds.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> exec("rndint", "0")).contains("Usage: rndint"));
        exec("savevar", "ucase");
        // free takes a comma-separated list. Both variables are gone until retrvar brings back the
        // saved "ABC".
        exec("free", "ucase, strmid");
        assertNull(CommandRegistry.getVariable("ucase"));
        exec("retrvar", "ucase");
        assertEquals("ABC", value("ucase"));
        // The script declares "Keep" but the variable is read as "keep". retrvar restores the
        // saved "delta" over the later "eps".
        GameFixture.run("var$ Keep\n!Keep = delta\nsavevar Keep\n!Keep = eps\nretrvar Keep");
        assertEquals("delta", value("keep"));
        exec("getmyaccount", "");
        Object account = value("myaccount");
        // Both getmyaccount and myaccount store into the variable "myaccount", and the values must
        // match.
        exec("myaccount", "");
        assertEquals(account, value("myaccount"));
        exec("gettime", "");
        // Throws ParseException, failing the test, unless gettime stored a time in the default
        // locale's time format.
        DateFormat.getTimeInstance().parse((String) value("gettime"));
        assertTrue(exec("strlen", "").contains("Usage: strlen [stringvariable]"));
    }

    @Test
    void exitOutsideATypedLineIsRefused() throws Exception {
        // A call through the registry is not a typed line, so exit refuses to run.
        assertTrue(exec("exit", "").contains("exit can not be called from a script"));
    }

    @Test
    void displayCommands() throws Exception {
        assertTrue(exec("print", "hello there").contains("hello there"));
        assertTrue(exec("help", "ls").contains("Usage: ls [-adfs] [PATH]"));
        exec("color", "10 20 30");
        exec("getcolor", "");
        exec("bgcolor", "0x102030");
        exec("getbgcolor", "");
        exec("color", "white");
        // 10, 20 and 30 as bytes are 0x0A, 0x14 and 0x1E, giving 0x0A141E. getcolor stored that
        // before "white" was set, so the later change does not affect it.
        assertEquals(List.of(BigInteger.valueOf(0x0A141E), BigInteger.valueOf(0x102030)),
                List.of(value("getcolor"), value("getbgcolor")));
        // An unknown color name prints a message instead of throwing.
        assertTrue(exec("color", "nocolor").contains("nocolor is no valid color"));
        assertTrue(exec("bold", "").contains("Usage: bold [on/off]"));
    }

    @Test
    void inputAndKeysTakeQueuedKeysFirst() throws Exception {
        // Queued keys are taken before the keyboard, so getkey stores the code of 'a' without
        // waiting.
        exec("hitkeys", "a");
        exec("getkey", "");
        assertEquals(BigInteger.valueOf('a'), value("getkey"));
        exec("hitkeys", "x");
        // The queued "x" answers pause, so the call returns instead of blocking.
        assertTrue(exec("pause", "").contains("[ press any key ]"));
        exec("hitkeys", "Bob");
        exec("input", "getkey Your name:");
        // input stores the queued keys in the named variable, here reusing getkey, with a prompt
        // or, below, without one.
        assertEquals("Bob", value("getkey"));
        exec("hitkeys", "Al");
        exec("input", "getkey");
        assertEquals("Al", value("getkey"));
        // Input into a variable that was never created throws.
        assertThrows(CommandException.class, () -> exec("input", "novariable Your name:"));
    }

    @Test
    void anInteractiveInputGivesTheConsoleItsKeysBack() throws Exception {
        // Snapshot of the listeners, compared after each input ends to show the input listener was
        // removed.
        KeyListener[] before = console.console.getKeyListeners();
        // Creates the variable "asc" so input has a target.
        exec("asc", "A");
        Thread input = new Thread(() -> {
            try {
                // input blocks waiting for typed keys, so it runs on its own thread.
                exec("input", "asc Your name:");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        input.start();
        // Polls up to 100 times at 50 ms, about five seconds, until input has attached its
        // InputKeyListener.
        for (int i = 0; i < 100 && Arrays.stream(console.console.getKeyListeners()).noneMatch(InputKeyListener.class::isInstance); i++) {
            Thread.sleep(50);
        }
        // ^ is Ctrl+Up, which scrolls the view and keeps the typed line
        for (char c : "Bob^\n".toCharArray()) SwingUtilities.invokeAndWait(() -> {
            // Keys go to every listener on the event thread, as a real key press would reach them.
            for (KeyListener l : console.console.getKeyListeners()) {
                if (c == '\n') l.keyPressed(new KeyEvent(console.console, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, c));
                else if (c == '^') l.keyPressed(new KeyEvent(console.console, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
                else l.keyTyped(new KeyEvent(console.console, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
        // If input never finished, the value check below fails.
        input.join(10000);
        assertEquals("Bob", value("asc"));
        assertArrayEquals(before, console.console.getKeyListeners());
        // a stopped run (Ctrl+Q on the editor's test interrupts it) gives the keys back too
        Thread stopped = new Thread(() -> {
            try {
                exec("input", "asc Your name:");
            } catch (Exception interruptedToo) {
                // exec's wait for the screen ends with the interrupt as well
            }
        });
        stopped.start();
        for (int i = 0; i < 100 && Arrays.stream(console.console.getKeyListeners()).noneMatch(InputKeyListener.class::isInstance); i++) {
            Thread.sleep(50);
        }
        // Interrupting the waiting input must still remove its listener.
        stopped.interrupt();
        stopped.join(10000);
        assertArrayEquals(before, console.console.getKeyListeners());
    }

    @Test
    void scriptNamesAreNoPatternsAndMissingPathFoldersAreSkipped() throws Exception {
        // Writes a one-line script whose only command writes ran.txt.
        exec("write", "a+b.script write ran.txt yes");
        exec("compile", "a+b.script");
        // The search path gets a folder that does not exist; command lookup must skip it.
        exec("addpath", "nofolder 1");
        try {
            assertTrue(CommandRegistry.hasCommand("a+b.script"));
            // Read as a regular expression, "a+b.script" would match "aab.script", so this shows
            // names are compared literally.
            assertFalse(CommandRegistry.hasCommand("aab.script"));
            exec("a+b.script", "");
            assertEquals(List.of("yes"), Files.readAllLines(file("ran.txt").toPath()));
        } finally {
            // Removes the folder again so later tests search the same path.
            exec("rempath", "nofolder");
        }
    }

    @Test
    void commandsLoadedBeforeTheConsoleScreenStillReachIt() throws Exception {
        // Nulling the static console fields imitates commands created before the console screen;
        // the commands must still find it.
        BaseCommand.console = null;
        ScriptCommand.console = null;
        try {
            assertTrue(exec("pwd", "").contains("Current Directory: /"));
            exec("myusername", "");
            assertEquals("Bcommands", value("myusername"));
        } finally {
            // Restores both fields even when an assertion fails.
            BaseCommand.console = ScriptCommand.console = console;
        }
    }
}
