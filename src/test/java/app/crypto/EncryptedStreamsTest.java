/*
 * Tests EncryptedStreams in memory: text encrypted with a password or with a key stream from the
 * classpath decrypts back. It also checks the lock flag written with a key and read back from
 * files.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.errors.IOFailure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptedStreamsTest {

    private static InputStream key() {
        // Opens a new stream on each call, since one stream can be read only once.
        return EncryptedStreamsTest.class.getClassLoader().getResourceAsStream("com/fenrozo/dsk");
    }

    private static byte[] encrypt(String text, Object key, boolean flag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        // A String key selects the password overload; any other key is the key stream plus the
        // lock flag. Both return true on success.
        assertTrue(key instanceof String password
                ? EncryptedStreams.writeEncrypted(in, out, password)
                : EncryptedStreams.writeEncrypted(in, out, (InputStream) key, flag));
        return out.toByteArray();
    }

    @Test
    void passwordRoundTripAndWrongPassword() throws Exception {
        byte[] data = encrypt("say hello\n", "secret", false);
        assertEquals("say hello\n", EncryptedStreams.decryptToString(new ByteArrayInputStream(data), "secret"));
        // A wrong password throws IOFailure instead of returning wrong text.
        assertThrows(IOFailure.class, () -> EncryptedStreams.decryptToString(new ByteArrayInputStream(data), "other"));
    }

    @Test
    void keyRoundTripKeepsTheLockFlag(@TempDir Path dir) throws Exception {
        File locked = dir.resolve("locked.dss").toFile();
        File open = dir.resolve("open.dss").toFile();
        Files.write(locked.toPath(), encrypt("LOCK", key(), true));
        Files.write(open.toPath(), encrypt("plain", key(), false));
        assertTrue(EncryptedStreams.isEncryptedFile(locked));
        // isLocked reads back the flag written with the key.
        assertTrue(EncryptedStreams.isLocked(locked));
        assertFalse(EncryptedStreams.isLocked(open));
        // Decrypting with the key works on a locked file too.
        assertEquals("LOCK", EncryptedStreams.decryptToString(Files.newInputStream(locked.toPath()), key()));
    }
}
