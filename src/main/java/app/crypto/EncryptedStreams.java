/*
 * Wraps content in a container made of a six-byte signature, an encrypted check phrase, a length
 * byte with that much random filler, a flag byte whose odd value marks the content as locked, and
 * the AesCipher ciphertext. writeEncrypted builds it from a String password or from a stream
 * holding a serialized byte[] key. decryptToString reads it back with the matching kind of
 * password, and isEncryptedFile and isLocked inspect a file's header without decrypting. Writer
 * and readers share this byte layout, so changing a field size on one side breaks the others.
 */
package app.crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import app.errors.CryptoFormatException;
import app.errors.IOFailure;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncryptedStreams {
    private static final Logger log = LoggerFactory.getLogger(EncryptedStreams.class);
    /**
     * Six-byte signature at the start of every container; hasMagic and isEncryptedFile compare
     * against it, and the readers assume exactly this length.
     */
    private static final byte[] magic = new byte[] {0, 0, 100, 115, 117, 115};
    /**
     * Supplies the filler length, the filler bytes and the flag value; these change only the
     * offsets readers must skip, never the decrypted content.
     */
    private static final Random random = new Random();

    private EncryptedStreams() {}

    /**
     * A String password always produces an unlocked container, with an even flag byte.
     */
    public static boolean writeEncrypted(InputStream input, OutputStream output, String password) {
        return writeEncryptedInternal(input, output, password, false);
    }

    /**
     * The password stream must hold a serialized byte[] as read by AesCipher.readBytes; locked
     * makes the flag byte odd.
     */
    public static boolean writeEncrypted(InputStream input, OutputStream output, InputStream password, boolean locked) {
        return writeEncryptedInternal(input, output, password, locked);
    }

    /**
     * Returns true only after every part is written and output is closed. Any exception, including
     * a bad key, is logged at debug level and gives false, and a failure during writing leaves the
     * bytes already sent.
     */
    private static boolean writeEncryptedInternal(InputStream input, OutputStream output, Object key, boolean locked) {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole input is buffered in memory before encryption; input and the buffered wrapper
        // of output are both closed on exit, even on failure.
        try (input; BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(output)){
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) byteArrayOutputStream.write(buffer, 0, bytesRead);
            byte[] passwordCheck;
            byte[] content;
            if (key instanceof InputStream inputStream) {
                byte[] b = AesCipher.readBytes(inputStream);
                // The check phrase and the content are encrypted separately with the same key, so
                // decryptToString can reject a wrong password from the header alone.
                passwordCheck = AesCipher.encrypt(b, "password correct".getBytes(StandardCharsets.UTF_8));
                content = AesCipher.encrypt(b, byteArrayOutputStream.toByteArray());
            } else {
                // Any key that is not an InputStream is cast to String; the public overloads pass
                // only a String here.
                passwordCheck = AesCipher.encrypt((String) key, "password correct".getBytes(StandardCharsets.UTF_8));
                content = AesCipher.encrypt((String) key, byteArrayOutputStream.toByteArray());
            }
            // layout: magic, password check, padding length, random padding, flag byte (odd when set), content
            bufferedOutputStream.write(magic);
            bufferedOutputStream.write(passwordCheck);
            // The filler length runs from 10 to 254, so it fits the single byte written next; for
            // example, nextInt returning 3 writes 13 followed by 13 filler bytes.
            int count = 10 + random.nextInt(245);
            bufferedOutputStream.write(count);
            for (int i = 0; i < count; i++) bufferedOutputStream.write(10 + random.nextInt(245));
            // nextInt from 0 to 99 gives an even value from 2 to 200, and subtracting 1 when
            // locked makes it odd, from 1 to 199. For example, 4 gives 10, or 9 when locked;
            // isLocked tests only this parity.
            bufferedOutputStream.write(((1 + random.nextInt(100)) << 1) - (locked ? 1 : 0));
            bufferedOutputStream.write(content);
            bufferedOutputStream.flush();
            output.flush();
            output.close();
            return true;
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Counterpart of writeEncrypted's InputStream variant; readBytes closes the password stream.
     */
    public static String decryptToString(InputStream inputStream, InputStream password) throws IOException, ClassNotFoundException {
        byte[] key = AesCipher.readBytes(password);
        return decryptToStringInternal(inputStream, key);
    }

    public static String decryptToString(InputStream inputStream, String password) throws NoSuchAlgorithmException {
        // Derives the same key bytes that encrypt(String, ...) used, then decrypts through the
        // byte[] path, which wraps those bytes unchanged.
        byte[] key = AesCipher.deriveKey(password).getEncoded();
        return decryptToStringInternal(inputStream, key);
    }

    /**
     * SneakyThrows lets checked exceptions leave without a throws clause, and the catches below
     * turn every failure into CryptoFormatException or IOFailure.
     */
    @SneakyThrows
    private static String decryptToStringInternal(InputStream inputStream, byte[] key) {
        byte[] output = new byte[4096];
        byte[] checkMagic = new byte[6];
        // Twenty-four bytes are the room the readers allow for the encrypted check phrase between
        // the signature and the filler length.
        byte[] checkPassword = new byte[24];
        try (InputStream input = new BufferedInputStream(inputStream)){
            // A stream shorter than six bytes, or with another signature, is rejected before any
            // decryption.
            if (input.read(checkMagic) != 6 || !hasMagic(checkMagic)) {
                inputStream.close();
                throw new CryptoFormatException("Unknown file type!");
            }
            // The check block decrypts to the fixed phrase only with the right key; otherwise
            // IOFailure reports a wrong password instead of a format error.
            if (input.read(checkPassword) != 24 || !checkPassword(key, checkPassword)) {
                inputStream.close();
                throw new IOFailure("Wrong password!");
            }
            // skips the random padding together with the flag byte
            int skip;
            // read returns -1 at end of stream, which makes skip 0; otherwise a stored length of
            // 13 gives a skip of 14.
            if ((skip = input.read() + 1) == 0) {
                inputStream.close();
                throw new CryptoFormatException("Wrong format");
            }
            // A short skip is treated as a truncated container.
            if (input.skip(skip) != skip)
                throw new CryptoFormatException("Wrong format");

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = input.read(output)) != -1) outputStream.write(output, 0, bytesRead);
            byte[] data = outputStream.toByteArray();
            byte[] decrypted = AesCipher.decrypt(key, data);
            inputStream.close();
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            throw new CryptoFormatException("File not found!", e);
        } catch (CryptoFormatException | IOFailure e) {
            throw e;
        } catch (Exception e) {
            throw new CryptoFormatException("Unknown", e);
        }
    }

    /**
     * Any decryption failure, such as a padding error from a wrong key, gives false; only the
     * exact UTF-8 phrase written by writeEncryptedInternal gives true.
     */
    private static boolean checkPassword(byte[] key, byte[] input) {
        byte[] e;
        try {
            e = AesCipher.decrypt(key, input);
        } catch (Exception e1) {
            return false;
        }
        return new String(e, StandardCharsets.UTF_8).equals("password correct");
    }

    /**
     * Compares only the first magic.length bytes; a shorter array throws
     * ArrayIndexOutOfBoundsException, so callers pass at least six bytes.
     */
    public static boolean hasMagic(byte[] bytes) {
        for (int i = 0; i < magic.length; i++) {
            if (magic[i] != bytes[i]) return false;
        }
        return true;
    }

    /**
     * Checks only the signature, not the password or the rest of the layout; a missing or
     * unreadable file gives false.
     */
    public static boolean isEncryptedFile(File file) {
        try (FileInputStream fileInputStream = new FileInputStream(file)){
            byte[] x = new byte[6];
            if (fileInputStream.read(x) != 6) {
                return false;
            }
            return hasMagic(x);
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Does not check the signature, so any file long enough is read at the flag byte's offset.
     */
    public static boolean isLocked(File file) throws CryptoFormatException {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // skips magic and password check, then the random padding, to reach the flag byte
            if (fileInputStream.skip(6 + 24) != 6 + 24) throw new CryptoFormatException("Wrong format");
            int count1;
            // count1 first holds the filler length, from 0 to 255, and is then reused for the flag
            // byte.
            if ((count1 = fileInputStream.read()) == -1) throw new CryptoFormatException("Wrong format");
            if (fileInputStream.skip(count1) != count1) throw new CryptoFormatException("Wrong format");
            if ((count1 = fileInputStream.read()) == -1) throw new CryptoFormatException("Wrong format");
            // An odd flag means locked; for example, 9 gives true and 10 gives false.
            return count1 % 2 == 1;
        } catch (IOException ignored) {
            // FileNotFoundException is an IOException, so a missing file also ends here.
            throw new CryptoFormatException("Unable to read file");
        }
    }
}
