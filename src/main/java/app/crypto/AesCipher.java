/*
 * Encrypts and decrypts byte arrays or streams with one cipher whose transformation and key
 * algorithm names are rebuilt from charTable on every call. The public encrypt, encryptToFile and
 * decrypt overloads only fix the argument types and hand off to encryptInternal or
 * decryptInternal. Those pass the password to deriveKey, initialise a Cipher, then either run
 * doFinal on an array or drain a CipherInputStream in 4096-byte chunks. A String password becomes
 * a key by seeding the generator, while a byte[] password is used directly as raw key material.
 * The two agree only when the byte[] is the encoded form of the String-derived key.
 */
package app.crypto;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.InputMismatchException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every method is static and reads only the constant charTable, so no call depends on an earlier
 * one.
 */
public final class AesCipher {

    /**
     * Source of the characters for the algorithm and transformation names: each selected entry is
     * cast to char, and a byte widens with sign extension, so only entries from 0 to 127 give
     * ASCII characters. Every index read below must stay under the array length or an
     * ArrayIndexOutOfBoundsException is thrown; the highest index read is 1022.
     */
    private static final byte[] charTable =
            {-94, -56, 6, -99, 50, -74, -13, 54, -47, -92, 1, 113, -36, -125, 53, -11, -39, 0, 58, -98, -40, -112, -75, 60, 14, 39, -36, 86,
                    -76, -127, 127, -69, 90, 115, 65, 64, 27, 81, 109, -83, 50, -25, -18, -39, 98, -16, 32, -26, -48, 118, -109, 56, 10, -107,
                    -120, 9, 102, -78, 5, -115, 105, -78, 101, 55, 99, 95, 118, 86, -43, -42, 5, -66, 16, 9, -102, 7, 5, 54, -75, 90, 5, 85,
                    -89, -4, -116, 38, 125, 66, 70, 79, 32, -65, -112, 78, -24, 6, 11, -69, 103, 1, 45, 60, 84, 94, -127, 16, 19, 90, 39, -64,
                    -40, -6, 0, -3, 64, 34, -36, 37, -109, 8, -112, 74, -62, -80, -115, 97, -21, 67, -74, -44, 119, 29, 116, 22, 95, -63, -48,
                    -13, -41, 21, 78, -8, -1, -2, -99, 93, 37, -127, 62, 24, 117, -16, -102, 48, -30, -111, 39, 51, 64, -67, 87, -119, 125, 24,
                    -1, -89, 86, -119, -5, -21, 70, 61, -91, 102, -7, -119, -117, -55, 47, 40, 55, 124, 118, 0, -86, -57, 11, -118, 11, -16,
                    66, -61, -8, 2, 72, 12, -88, -4, -45, 12, 54, -105, 24, 6, 120, 98, -19, 54, -51, 29, -61, 65, 20, 46, 88, 27, 127, -38, 73,
                    70, 73, -30, 84, 78, 56, -57, 107, 5, 75, 22, 47, 21, 102, -21, 11, 86, -69, 82, 115, 56, 61, 56, -55, -35, 100, -36, -124,
                    -60, -56, -46, -114, 61, -43, 57, 53, -120, -56, 21, 51, 24, 74, 41, -66, -37, -89, -8, 45, 45, -124, 126, -34, 95, 4, -66,
                    -70, 70, 122, -116, -73, 78, -86, 35, -90, 78, 7, 101, 122, 31, -19, -106, -122, 10, -23, 15, 52, -57, 123, 103, -121, -115,
                    109, 36, 102, 36, 50, 105, -4, -20, 46, 62, -14, 62, -124, -8, -15, 27, -7, -83, -78, 1, 90, 11, -59, 116, -28, 114, -63,
                    -56, 64, 58, 10, -77, -40, -2, -39, -18, 91, -123, 76, 23, 68, 74, -4, 16, -6, -84, 120, -78, 42, -51, 14, -14, 35, 103,
                    -105, 116, -14, 91, -50, 98, 85, -40, -58, 121, 42, 43, 41, -116, -3, 27, -58, -104, -112, 1, 69, -95, -77, -16, -71, 80,
                    -42, 47, -13, -62, 13, -12, -29, 125, -82, 125, -36, 126, 11, -1, 115, -122, -113, -23, 84, 120, -38, -126, 114, -44, -31,
                    64, 94, -26, -78, 111, 30, -36, 24, 24, -117, 5, 115, -114, 13, 4, 5, -93, 76, -68, -53, 63, -58, 34, -105, 29, 4, 3, 14,
                    112, -45, 113, -30, 66, 121, -56, 71, 72, 49, 34, 120, 108, -45, 102, 48, -128, -38, 1, -48, -98, -115, -18, -73, -96, -8,
                    -67, 99, -78, -49, -49, -79, 53, 35, -37, -2, -100, -43, -94, 90, 3, -67, 84, -101, 94, -79, 34, 50, 64, -7, 113, -125,
                    -30, 25, -101, 29, -65, 42, 105, 107, 36, -40, 85, -44, 91, 57, -64, 89, 68, -88, -58, -122, 91, 2, -123, -109, 0, -107,
                    -117, 82, 37, 47, -42, -23, -115, 43, 125, -72, -35, -12, 91, -56, 82, -19, 97, -65, 18, -61, -108, -48, -116, -51, -8, 4,
                    -35, -59, 45, -76, 10, 33, -122, -120, 38, 30, -75, -16, 9, 119, 3, -59, -120, 117, 110, 25, -6, -45, -112, -114, 55, 52,
                    14, 16, 84, 69, -15, 101, -88, -56, -88, -5, 83, 119, 14, 102, 2, 88, 23, -123, -128, 108, -48, -30, -71, 39, -97, -14,
                    122, 126, -39, 21, -27, -14, -87, -72, -54, 108, -35, 28, -30, -65, -73, 11, -65, 119, -81, -26, 103, 38, 9, -128, -61, 120,
                    58, -57, -91, 3, -110, -35, -51, 96, 1, 24, -53, -60, 36, -109, -115, 37, -34, -39, -104, 5, -3, -79, -99, 117, 11, -114,
                    -6, 8, 28, -93, 116, 126, -52, -65, -99, -57, 12, -22, -58, 97, 37, -51, -59, 114, 3, -43, 0, -98, -121, -76, 44, 13, -126,
                    0, -51, -91, 89, -42, 75, 107, -27, -92, -128, 72, -60, 4, -81, -55, 119, -50, 10, 78, 52, -71, 111, -20, 11, 117, 31, 59,
                    97, 38, -127, 28, 52, -10, 11, -50, -31, -18, 35, 126, 126, 77, 63, 7, -107, -37, -23, 93, 97, -104, 87, 27, 115, -46, -89,
                    -14, -55, -113, 48, 56, 105, -43, -125, -22, 97, -73, 78, -116, -127, -54, -77, 112, 3, -93, -54, 1, 103, -119, 122, -80,
                    -3, -20, 2, -67, -9, -9, 69, 117, 12, -36, 20, -19, -112, 46, -46, -118, 63, 86, 16, -29, 43, 126, -118, 127, 22, 38, 95,
                    -123, -110, 21, -2, -19, -96, -39, -49, -60, 46, -72, 119, 93, 103, 47, 30, 80, 58, -48, -121, 125, 101, 43, -27, -107, 100,
                    -17, 103, 112, 92, 30, -41, -60, 39, -36, -68, -73, 69, 52, 126, -115, 87, 103, 127, 115, -80, 18, -93, 52, -64, -60, 127,
                    -47, 79, -66, -49, 71, -57, -46, 70, 27, -2, -10, -110, -54, 103, -16, -76, 44, 10, -116, -75, 54, 5, -122, -49, 107, -124,
                    102, -64, -5, -18, -116, -110, 6, -35, 61, 26, 59, -128, -6, 55, -110, 41, -85, 96, -41, 73, 79, -98, 67, -79, -87, 45, 76,
                    -96, 119, -68, -20, -64, 23, -5, -24, -123, -6, -102, -60, -44, -120, -74, 8, -46, -12, -24, 82, -114, 66, 52, -119, -8, -31,
                    82, -51, 32, -96, 54, -116, -29, -120, 62, -117, 9, -28, -77, 16, -70, -38, 75, -117, 92, -58, 102, -93, -111, -6, -17, -83,
                    -30, 93, -61, -20, 83, 80, 68, 58, -31, 108, 2, -28, 95, 70, 126, 82, 70, 46, -97, -30, -75, 112, 32, 54, -128, -114, 48,
                    -127, -87, 45, 55, 57, 95, -45, 85, 45, 108, -93, -23, 40, -94, 40, 82, 98, -9, 34, 37, 103, 32, -29, -78, -90, 19, -64,
                    -15, -114, -79, -94, -36, -45, -107, 39, 33, -76, 66, 91, 93, -18, 10, -72, 78, -42, -73, -57, 104, -109, 98, 110, -84,
                    -68, -119, 109, 60, -33, 101, -89, -6, 48, 67, 54, -123, 79, -53};

    /**
     * Reads one serialized object and casts it to byte[], so the stream must hold what
     * ObjectOutputStream wrote for a byte array; any other object type ends in ClassCastException.
     * The caller's stream is closed only after a successful read.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException, ClassNotFoundException {
        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
        byte[] b = (byte[]) objectInputStream.readObject();
        inputStream.close();
        return b;
    }

    /**
     * Encrypts in memory only; passing null as the target file means encryptInternal writes
     * nothing to disk.
     */
    public static byte[] encrypt(String password, byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptInternal(password, data, null);
    }
    /**
     * The password bytes become the raw key as they are, so their length must suit the cipher or
     * init throws InvalidKeyException.
     */
    public static byte[] encrypt(byte[] password, byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptInternal(password, data, null);
    }

    /**
     * Returns the ciphertext and also writes it to result, replacing any existing content of that
     * file.
     */
    public static byte[] encryptToFile(String password, byte[] data, File result) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptInternal(password, data, result);
    }

    public static byte[] encryptToFile(byte[] password, byte[] data, File result) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptInternal(password, data, result);
    }

    /**
     * The whole stream is encrypted and held in memory before the file is written, and the input
     * stream is closed once encryption ends.
     */
    public static byte[] encryptToFile(byte[] password, InputStream data, File result) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptInternal(password, data, result);
    }

    /**
     * Shared body of every encrypt overload; data may be an InputStream or a byte[], and for any
     * other type out stays null, nothing is written and null is returned.
     */
    private static byte[] encryptInternal(Object password, Object data, File result) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // cipher transformation is assembled from the character table
        String crypt = "";
        crypt += (char) charTable[437];
        crypt += (char) charTable[582];
        crypt += (char) charTable[689];
        crypt += (char) charTable[130];
        crypt += (char) charTable[56];
        crypt += (char) charTable[727];
        crypt += (char) charTable[33];
        crypt += (char) charTable[1005];
        crypt += (char) charTable[788];
        crypt += (char) charTable[374];
        crypt += (char) charTable[874];
        crypt += (char) charTable[900];
        crypt += (char) charTable[230];
        crypt += (char) charTable[379];
        crypt += (char) charTable[673];
        crypt += (char) charTable[1019];
        crypt += (char) charTable[573];
        crypt += (char) charTable[14];
        crypt += (char) charTable[936];
        crypt += (char) charTable[125];
        crypt += (char) charTable[799];
        crypt += (char) charTable[244];
        crypt += (char) charTable[305];
        crypt += (char) charTable[555];
        // Twenty-four characters are appended above and the twenty-fifth here; decryptInternal
        // repeats the same indexes, and both lists must stay identical or decryption runs under a
        // different transformation than encryption.
        String transformation = crypt + (char) charTable[839];

        // deriveKey would make a random key for null, and what it encrypted could never be read
        if (password == null) throw new InvalidKeyException("no password");
        // The key is built afresh on each call; nothing is cached between calls.
        SecretKey key = deriveKey(password);
        byte[] out = null;

        // getInstance throws NoSuchAlgorithmException or NoSuchPaddingException if no provider
        // supports the assembled transformation.
        final Cipher cipher = Cipher.getInstance(transformation);
        // Only the key is passed to init, here and in decryptInternal; no algorithm parameters are
        // supplied.
        cipher.init(Cipher.ENCRYPT_MODE, key);

        if (data instanceof InputStream inputStream) {
            // Closing mainStream at the end of the try also closes the caller's stream, and
            // CipherInputStream applies the final block when the source reaches end of stream, so
            // the loop ends only after the last block is out.
            try (CipherInputStream mainStream = new CipherInputStream(inputStream, cipher);
                 ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                int byte_read;
                byte[] buffer = new byte[4096];
                // read may return fewer than 4096 bytes, so only byte_read bytes of each pass are
                // copied.
                while ((byte_read = mainStream.read(buffer, 0, 4096)) != -1)
                    outputStream.write(buffer, 0, byte_read);
                out = outputStream.toByteArray();
            }
        } else if (data instanceof byte[] byteData) {
            out = cipher.doFinal(byteData);
        }
        // out is null when data had an unsupported type, so no file is created in that case.
        if (result != null && out != null) {
            // FileOutputStream truncates an existing file; the buffered stream is flushed when it
            // closes at the end of the try.
            try (FileOutputStream outputStream = new FileOutputStream(result);
                 BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream)) {
                bufferedOutput.write(out);
            }
        }
        return out;
    }

    public static byte[] decrypt(byte[] password, InputStream data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptInternal(password, data);
    }

    public static byte[] decrypt(String password, InputStream data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptInternal(password, data);
    }

    public static byte[] decrypt(byte[] password, byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptInternal(password, data);
    }

    public static byte[] decrypt(String password, byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptInternal(password, data);
    }

    /**
     * Mirrors encryptInternal in DECRYPT_MODE, except that a null password is not rejected and an
     * unsupported data type throws InputMismatchException instead of returning null.
     */
    private static byte[] decryptInternal(Object password, Object data) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // cipher transformation is assembled from the character table
        String crypt = "";
        crypt += (char) charTable[437];
        crypt += (char) charTable[582];
        crypt += (char) charTable[689];
        crypt += (char) charTable[130];
        crypt += (char) charTable[56];
        crypt += (char) charTable[727];
        crypt += (char) charTable[33];
        crypt += (char) charTable[1005];
        crypt += (char) charTable[788];
        crypt += (char) charTable[374];
        crypt += (char) charTable[874];
        crypt += (char) charTable[900];
        crypt += (char) charTable[230];
        crypt += (char) charTable[379];
        crypt += (char) charTable[673];
        crypt += (char) charTable[1019];
        crypt += (char) charTable[573];
        crypt += (char) charTable[14];
        crypt += (char) charTable[936];
        crypt += (char) charTable[125];
        crypt += (char) charTable[799];
        crypt += (char) charTable[244];
        crypt += (char) charTable[305];
        crypt += (char) charTable[555];
        String transformation = crypt + (char) charTable[839];

        // With a null password deriveKey returns a new random key on each call.
        SecretKey key = deriveKey(password);

        final Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);

        if (data instanceof InputStream inputStream) {
            try (CipherInputStream mainStream = new CipherInputStream(inputStream, cipher);
                 ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                int byte_read;
                byte[] buffer = new byte[4096];
                while ((byte_read = mainStream.read(buffer, 0, 4096)) != -1)
                    outputStream.write(buffer, 0, byte_read);
                return outputStream.toByteArray();
            }
        } else if (data instanceof byte[] byteData) {
            // Throws BadPaddingException or IllegalBlockSizeException when key and data do not
            // match what the cipher expects.
            return cipher.doFinal(byteData);
        } else throw new InputMismatchException("not supported form of input");
    }

    /**
     * Turns a password into a SecretKey under an algorithm name built from eight charTable
     * entries. EncryptedStreams.decryptToString calls getEncoded on the result, and those raw
     * bytes later come back through the byte[] branch.
     */
    public static SecretKey deriveKey(Object password)
            throws NoSuchAlgorithmException {
        String transformation = "";
        transformation += (char) charTable[87];
        transformation += (char) charTable[338];
        transformation += (char) charTable[1022];
        transformation += (char) charTable[785];
        transformation += (char) charTable[833];
        transformation += (char) charTable[305];
        transformation += (char) charTable[33];
        transformation += (char) charTable[441];

        // Both factory lookups can throw NoSuchAlgorithmException, and both objects are created
        // even when the byte[] branch leaves them unused.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(transformation);
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        if (password == null) {
            // Null gets a 128-bit key from an unseeded generator, so the result cannot be
            // reproduced.
            keyGenerator.init(128, secureRandom);
            return keyGenerator.generateKey();
        }
        if (password instanceof byte[] pass) {
            // The bytes are used as the key unchanged; SecretKeySpec rejects only an empty array,
            // so a wrong length shows up when a Cipher is initialised with it.
            return new SecretKeySpec(pass, transformation);
        } else if (password instanceof String pass) {
            // the password seeds the generator, so the same password yields the same key
            byte[] passwordBytes = pass.getBytes(StandardCharsets.UTF_8);
            // The seed is set before init and generateKey draw from the generator; key size 128
            // gives a 16-byte encoded key, which is what decryptToString passes on as raw bytes.
            secureRandom.setSeed(passwordBytes);
            keyGenerator.init(128, secureRandom);
            return keyGenerator.generateKey();
        } else throw new InputMismatchException("only String or File supported");
    }
}
