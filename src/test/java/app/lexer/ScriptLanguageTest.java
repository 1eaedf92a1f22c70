/*
 * Runs scripts through the game's console and compares what they print with expected text. Each
 * test joins its lines with newlines and passes them to the fixture's run as one input. One user
 * logs in before all tests, and that console is shared. Some tests work below the console: they
 * build a ScriptReader or TemplateParser directly to check source positions and rendering. A
 * helper thread presses Ctrl+X while a script runs, to test cancelling.
 */
package app.lexer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fenrozo.gui.ConsolePanel;
import com.fenrozo.gui.GameFixture;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The script language, each line run as the console runs a typed line or script. */
class ScriptLanguageTest {

    /**
     * Set once in logIn. file() writes into its image root, and pressCtrlXWhileRunning sends key
     * events to its pane.
     */
    private static ConsolePanel console;

    @BeforeAll
    static void logIn() throws Exception {
        console = GameFixture.login("Alexer", "pw");
    }

    /**
     * Joins the lines with '\n', so run("a", "b") sends "a\nb" and the console runs it as a
     * multi-line script.
     */
    private static String run(String... lines) throws Exception {
        return GameFixture.run(String.join("\n", lines));
    }

    private static void file(String path, String... lines) throws Exception {
        // The trailing newline ends the last line like every other line. The file goes into the
        // console's image root, where run and compile look up names.
        Files.writeString(console.imageRoot.getFile(path).toPath(), String.join("\n", lines) + "\n");
    }

    @Test
    void aCommandGetsTheRestOfTheLineExpanded() throws Exception {
        assertEquals("hello there\n", GameFixture.run("say hello there"));
        // The first variable's value replaces %who%. \t becomes a tab and \\ a single backslash.
        // \% and \= keep the literal characters, and \n breaks the line, so the trailing "!"
        // prints on a second line.
        assertEquals("Hi Ann\t\\ %x% =\n!\n", run("var$ who", "!who = Ann", "say Hi %who%\\t\\\\ \\%x\\% \\=\\n!"));
        assertEquals("no such file: nofile\n", run("run nofile"));
        // A leading * suppresses the error text, so the same missing file prints nothing.
        assertEquals("", run("*run nofile"));
    }

    @Test
    void variablesHoldNumbersAndText() throws Exception {
        // Numeric assignments evaluate their right side: (2 + 3) * 4 gives 20, and n * 2 gives 40.
        // The text variable keeps the rest of the line as it stands, spaces included.
        assertEquals("n=20 40 John Smith\n", run("var n, m", "var$ s", "!n = (2 + 3) * 4", "!m = n * 2",
                "!s = John Smith", "say n=%n% %m% %s%"));
    }

    @Test
    void arithmeticInEveryNumberForm() throws Exception {
        // 7 / 3 gives 2, so integer division truncates, and 7 mod 3 gives 1. 1.5 * 2 stays a
        // decimal 3.0, and 1e5 prints as 100000. In the last sum 0x1F and #1F are each 31 and 010
        // is 8, and subtracting -1 adds 1: 31 + 31 + 8 + 1 = 71.
        assertEquals("= 5 -1 6 2 1 -3 3.0 100000 71\n", run("var a, b, c, d, e, f, g, h, i",
                "!a = 2 + 3", "!b = 2 - 3", "!c = 2 * 3", "!d = 7 / 3", "!e = 7 mod 3", "!f = -(1 + 2)",
                "!g = 1.5 * 2", "!h = 1e5", "!i = 0x1F + #1F + 010 - -1", "say = %a% %b% %c% %d% %e% %f% %g% %h% %i%"));
    }

    @Test
    void arithmeticReadsTheValueOfAVariableNamedByAnOperand() throws Exception {
        // ref holds the text "six", and six holds 6. An operand naming a text variable is replaced
        // by the value of the variable that text names, on either side of the operator: ref * 2 =
        // 12, 12 / ref = 2, 1 + ref = 7.
        assertEquals("= 12 18 2 2 7 7\n", run("var$ ref", "!ref = six", "var six", "!six = 6", "var m1, m2, d1, d2, a1, a2",
                "!m1 = ref * 2", "!m2 = 3 * ref", "!d1 = ref / 3", "!d2 = 12 / ref", "!a1 = ref + 1", "!a2 = 1 + ref",
                "say = %m1% %m2% %d1% %d2% %a1% %a2%"));
    }

    @Test
    void aStreamReaderCountsLinesAndColumnsFromOneAsAReaderDoes() throws Exception {
        ScriptReader reader = new ScriptReader(new ByteArrayInputStream("say hi".getBytes()));
        reader.beginToken();
        assertEquals(1, reader.getBeginLine());
        assertEquals(1, reader.getBeginColumn());
    }

    @Test
    void conditionsChooseBranchesAndLoops() throws Exception {
        // Comparisons and logic store true or false in numeric variables. The replace calls
        // shorten the printed words to t and f. x4 is false because both 1 = 2 and 1 != 1 fail.
        assertEquals("t t t f t f f\n", run("var x1, x2, x3, x4, x5, x6, x7", "!x1 = 2 > 1", "!x2 = 1 < 2",
                "!x3 = 2 >= 2 and 2 <= 2", "!x4 = 1 = 2 or 1 != 1", "!x5 = not false", "!x6 = true and false",
                "!x7 = (1 = 1) and (2 = 3)", "say %x1% %x2% %x3% %x4% %x5% %x6% %x7%")
                .replace("true", "t").replace("false", "f"));
        // Text equality ignores case, so the stored name matches "JOHN smith". With k = 5 only the
        // elseif branch prints. The loop prints w0, w1 and w2, then stops when k reaches 3.
        assertEquals("text\nelseif\nw0\nw1\nw2\n", run("var$ t", "!t = John Smith", "if t = JOHN smith", "say text", "endif",
                "var k", "!k = 5", "if k < 3", "say if", "elseif k = 5 and t != x", "say elseif", "else", "say else", "endif",
                "!k = 0", "while k < 3 do", "say w%k%", "!k = k + 1", "done"));
    }

    @Test
    void gotoJumpsToLabelsInAndOutOfBlocks() throws Exception {
        // Trace: goto inif enters an if whose condition is false and prints "in if". goto inloop
        // lands mid-body, so j becomes 1 before the first "body" line. When j reaches 3, the goto
        // leaves both the if and the while.
        assertEquals("in if\nbody 1\nbody 2\nout at 3\n", run("var j", "!j = 0", "goto inif", "if false", "@inif",
                "say in if", "endif", "goto inloop", "while j < 10 do", "say body %j%", "@inloop", "!j = j + 1",
                "if j = 3", "goto out", "endif", "done", "@out", "say out at %j%"));
    }

    @Test
    void commentsAreSkipped() throws Exception {
        // Line comments, block comments spanning two lines, and comments after code or after
        // leading whitespace must all be dropped before parsing.
        assertEquals("c1 is 1\n", run("// a line", "/* a block", "   of two lines */", "var c1 // behind",
                "!c1 = 1 /* behind */", "if c1 = 1 // behind", "\t/* indented */", "  // indented", "say c1 is %c1%", "endif"));
    }

    @Test
    void aCommandsResultLandsInItsVariable() throws Exception {
        // The command's result lands in a variable named after the command, here the length 3 of
        // "abc".
        assertEquals("3\n", run("strlen abc", "say %strlen%"));
    }

    @Test
    void errorsNameThePlace() throws Exception {
        assertEquals("Unknown command \"nosuch\" at line 2, column 3.\n\n", run("say ok", "  nosuch thing"));
        assertEquals("Missing ENDIF at line 2, column 6.\n\n", run("if true", "say x"));
        assertEquals("Missing DONE at line 2, column 6.\n\n", run("while false do", "say x"));
        // Runtime errors use a second format: the command in brackets, then the reason on its own
        // line.
        assertEquals("Execution Error [goto] at line 1, column 1\nthe label \"nowhere\" is not defined\n", run("goto nowhere"));
    }

    @Test
    void renderPrettyPrintsAScript() throws Exception {
        // The trailing empty string makes the joined text end with a newline, so the last "done"
        // line is terminated.
        TemplateParser parser = new TemplateParser(new ScriptReader(new BufferedReader(new StringReader(String.join("\n",
                "// count", "var i", "!i = (1 + 2) * -i", "@top", "if i < 3 and not (i = 2) // small",
                "  /* say it */", "  say %i%", "else", "goto top", "endif", "while i < 3 do", "!i = i + 1", "done", "")))));
        // parseScript must run first, because it builds the tree that getRoot returns.
        parser.parseScript();
        // The render uppercases keywords and drops the spaces around = in assignments. It indents
        // block bodies with one tab, splits WHILE and DO onto separate lines, and keeps both
        // comment kinds, including the one after IF.
        assertEquals(String.join("\n", "// count", "VAR i", "!i=(1 + 2) * -i", "@top",
                "IF i < 3 and not (i = 2) // small", "\t/* say it */", "\tsay %i%", "ELSE", "\tGOTO top", "ENDIF",
                "WHILE i < 3", "DO", "\t!i=i + 1", "DONE", ""), parser.getRoot().render());
    }

    @Test
    void runStartsAScriptFileAndEndStopsIt() throws Exception {
        // Words after the file name arrive as %ext1% and %ext2%. end stops the script, so its last
        // line never prints.
        file("greet.ds", "say hi %ext1% and %ext2%", "end", "say not here");
        assertEquals("hi Bob and Al\n", run("run greet.ds Bob Al"));
        file("exits.ds", "exit", "cancel false");
        // exit is refused inside a script. The next check shows cancel is refused outside one.
        assertEquals("exit can not be called from a script\n", run("run exits.ds"));
        assertEquals("cancel can only be called from a script\n", run("cancel true"));
        // a compiled script in a folder of the $path runs by its bare name
        console.imageRoot.getFile("tools").mkdir();
        file("tools/hello", "say hello %ext1%");
        // The output of compile and addpath is not checked. Afterwards the compiled file runs by
        // its bare name, because its folder is on the path.
        run("compile tools/hello", "addpath /tools");
        assertEquals("hello Zed\n", run("hello Zed"));
    }

    @Test
    void ctrlXStopsAScriptUnlessCancelForbidsIt() throws Exception {
        file("loop.ds", "while true do", "wait 10", "done");
        // cancel true forbids Ctrl+X, so this script must finish all 20 rounds and print the
        // count.
        file("keep.ds", "cancel true", "var n", "!n = 0", "while n < 20 do", "!n = n + 1", "wait 10", "done", "say kept %n%");
        // loop.ds never ends by itself. Empty output plus a finished thread means Ctrl+X stopped
        // it.
        assertEquals("", pressCtrlXWhileRunning("run loop.ds"));
        assertEquals("kept 20\n", pressCtrlXWhileRunning("run keep.ds"));
    }

    private static String pressCtrlXWhileRunning(String line) throws Exception {
        StringBuilder printed = new StringBuilder();
        // The script runs on its own thread so this thread can press the key while the script is
        // busy. An exception is appended to the output, so it shows up in the caller's comparison.
        Thread script = new Thread(() -> {
            try {
                printed.append(GameFixture.run(line));
            } catch (Exception e) {
                printed.append(e);
            }
        });
        script.start();
        // Gives the script 300 ms to start before the key arrives.
        Thread.sleep(300);
        // The key event goes straight to every key listener of the pane, with the Ctrl mask and
        // VK_X, bypassing the event queue.
        for (KeyListener listener : console.console.getKeyListeners())
            listener.keyPressed(new KeyEvent(console.console, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, 'x'));
        // Waits at most 5 s. A script still alive then fails the assertion instead of hanging the
        // test run.
        script.join(5000);
        assertFalse(script.isAlive(), line + " goes on after Ctrl+X");
        return printed.toString();
    }
}
