/*
 * Tests the mail and encryption commands through ConsoleCommandsTest's exec and value, logged in
 * as a separate user. files gives direct access to that user's tree. The tests check the files the
 * commands write and the text they print. The tests share one mailbox, so mail tests empty it
 * first. Answers to prompts are queued in advance with CommandRegistry.enqueue.
 */
package app.commands;

import static app.commands.ConsoleCommandsTest.exec;
import static app.commands.ConsoleCommandsTest.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrozo.gui.GameFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import storage.UserFileStore;

/** Mail and encryption commands, called through the registry on a new user's files. */
class MailAndCryptoTest {

    private static UserFileStore files;

    @BeforeAll
    static void logIn() throws Exception {
        // Keeps only the file tree of the logged-in user; exec itself goes through the registry.
        files = GameFixture.login("Bmail", "pw").imageRoot;
    }

    static String read(String path) throws Exception {
        return Files.readString(files.getFile(path).toPath());
    }

    static File emptyMailbox() {
        File box = files.getFile("/system/email");
        // Deletes only files, so folders inside the mailbox stay.
        for (File mail : box.listFiles(File::isFile)) mail.delete();
        return box;
    }

    @Test
    void mailListsTheMailsAndShowsThePickedOne() throws Exception {
        emptyMailbox();
        assertTrue(exec("mail", "").contains("You have no email."));
        exec("sm", "ann@corp.com First Hello");
        // The body uses ':' as a line break, shown below as "Hi there\nCome to work".
        exec("sm", "boss@corp.com Job Hi there:Come to work");
        // a word that is no number shows the list again; 0 leaves
        for (String key : List.of("abc", "2", "x", "0")) CommandRegistry.enqueue(key);
        String shown = exec("mail", "");
        assertTrue(shown.contains("[1] SUBJECT: First"), shown);
        assertTrue(shown.contains("[2] SUBJECT: Job   FROM: boss@corp.com"), shown);
        assertTrue(shown.contains("Hi there\nCome to work\n"), shown);
        // Counts how often "Email" appears in the output, expecting three.
        assertEquals(3, shown.split("Email").length - 1);
        // All four queued answers were consumed.
        assertEquals(null, CommandRegistry.peekQueue());
    }

    @Test
    void smWritesTheNextMailFileInNumberOrderStartingWithTheFirst() throws Exception {
        File box = emptyMailbox();
        exec("sm", "news@b.com news Line one:Line two");
        // A mail file holds FROM and SUBJECT lines, then the body lines between two "." lines.
        assertEquals("FROM: news@b.com\nSUBJECT: news\n.\nLine one\nLine two\n.", read("/system/email/000001.data"));
        Files.writeString(new File(box, "000010.data").toPath(), "");
        Files.writeString(new File(box, "000009.data").toPath(), "");
        exec("sm", "a@b.com Again Text");
        // The next number follows the highest one present, 10, not the count of files, giving
        // 000011.
        assertTrue(new File(box, "000011.data").isFile());
        exec("sm", "a@b.com Subject");
        // Four files means 000001, 000009, 000010 and 000011, so sm without a body wrote nothing.
        assertEquals(4, box.listFiles(File::isFile).length);
    }

    @Test
    void mailVariableFunctionsStoreTheirText() throws Exception {
        exec("rcpt", "joe@corp.com");
        exec("subject", "Hello there");
        exec("body", "How are you");
        exec("mailfile", "/home/a.txt");
        // extractemail picks the address out of surrounding text.
        exec("extractemail", "Reply to Joe <joe.doe@corp.example.com> today");
        assertEquals(List.of("joe@corp.com", "Hello there", "How are you", "/home/a.txt", "joe.doe@corp.example.com"),
                List.of(value("rcpt"), value("subject"), value("body"), value("mailfile"), value("extractemail")));
        exec("extractemail", "no address here");
        exec("mailfile", "");
        // Without an address, or with an empty argument, the variable holds the empty text.
        assertEquals(List.of("", ""), List.of(value("extractemail"), value("mailfile")));
        assertTrue(exec("extractemail", "").contains("Usage:  extractemail [text]"));
    }

    @Test
    void encryptAndDecryptFilesWithTheBuiltInKey() throws Exception {
        exec("write", "plain.txt secret text");
        assertTrue(exec("encrypt", "plain.txt secret.enc").contains("File encrypted!"));
        assertTrue(exec("decrypt", "secret.enc back.txt").contains("File decrypted!"));
        assertEquals("secret text\n", read("back.txt"));
        byte[] before = Files.readAllBytes(files.getFile("plain.txt").toPath());
        // Decrypting a plain file fails, and the file named as output keeps its bytes though it is
        // the input too.
        assertTrue(exec("decrypt", "plain.txt plain.txt").contains("Error!"));
        assertArrayEquals(before, Files.readAllBytes(files.getFile("plain.txt").toPath()));
        assertTrue(exec("decrypt", "none.enc out.txt").contains("Error!"));
        // A missing input creates no output file.
        assertFalse(files.getFile("out.txt").exists());
    }

    @Test
    void encryptAndDecryptTextWithAPassword() throws Exception {
        // The first word is the password. The text after the separator keeps its inner double
        // space, which the round trip below checks.
        exec("encrypt$", "pw   two  words");
        String base64 = (String) value("encrypt$");
        exec("decrypt$", "pw   " + base64);
        assertEquals("two  words", value("decrypt$"));
        // A wrong password prints an error instead of throwing.
        assertTrue(exec("decrypt$", "wrong " + base64).contains("Error on decryption!"));
        assertTrue(exec("encrypt$", "pw").contains("Usage: encrypt$ [password] [String]"));
    }

    @Test
    void compileAndDecompileWithPasswordAndLock() throws Exception {
        exec("write", "job.script write job.txt done");
        exec("compile", "job.script secret");
        assertTrue(exec("decompile", "job.script wrong").contains("Wrong password!"));
        exec("decompile", "job.script secret");
        assertEquals("write job.txt done\n", read("job.script.script"));
        // The compiled script asks for its password when run; the queued answer supplies it.
        CommandRegistry.enqueue("secret");
        exec("job.script", "");
        assertEquals("done\n", read("job.txt"));
        CommandRegistry.enqueue("wrong");
        assertTrue(exec("job.script", "").contains("Wrong password!"));
        exec("compile", "job.script LOCK");
        assertTrue(exec("decompile", "job.script").contains("job.script is locked: can not decompile"));
        assertTrue(exec("decompile", "none.script").contains("Error: script to decompile does not exist"));
    }

    @Test
    void compileWritesNothingForAMissingOrBrokenScript() throws Exception {
        exec("write", "broken.script if (");
        assertTrue(exec("compile", "broken.script").contains("is not a valid dsscript"));
        assertTrue(exec("compile", "none.script").contains("Error: script to compile does not exist"));
        assertTrue(exec("compile", "").contains("Usage: compile [filename] [password]"));
        // A failed compile leaves no ".dss" file.
        assertFalse(files.getFile("broken.script.dss").exists());
        assertFalse(files.getFile("none.script.dss").exists());
        // A missing name must not produce a ".dss" file named after the user's root either.
        assertFalse(new File(files.root.getPath() + ".dss").exists());
    }
}
