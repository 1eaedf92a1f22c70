/*
 * Keeps two Properties tables in static state: system settings, loaded once when the class
 * initializes from an encrypted bundled resource and possibly replaced by an encrypted file under
 * the working directory, and user settings, loaded on demand from an encrypted file beside the
 * console screen's image root. Every read and write goes through AesCipher, using bytes from the
 * same classpath resource. User-setting loads and saves also move stored variables between the
 * settings and CommandRegistry. Failures while loading or saving are logged at debug level rather
 * than thrown.
 */
package app.settings;

import app.commands.CommandRegistry;

import app.crypto.AesCipher;

import app.lexer.Variable;

import com.fenrozo.gui.ScreenManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsManager {

    private static final Logger log = LoggerFactory.getLogger(SettingsManager.class);
    private static final Properties systemSettings;
    private static Properties userSettings;
    /**
     * Declared before the static block, so it is already set when loadSystemSettings reads it; a
     * later setDir changes where saveSystemSettings writes but not what was already loaded.
     */
    private static File dir = new File(System.getProperty("user.dir"));

    static {
        systemSettings = loadSystemSettings();
        userSettings = new Properties();
    }

    private SettingsManager() {
    }

    public static File getDir() {
        return dir;
    }

    public static void setDir(File dir) {
        SettingsManager.dir = dir;
    }

    private static Properties loadSystemSettings() {
        log.info("load system settings");
        Properties settings = new Properties();
        File f = new File(dir, "data/settings.enc");
        // The bundled copy is decrypted first so that its version keys can be reapplied below; if
        // it cannot be read, settings holds whatever loadEncryptedProperties returned, possibly an
        // empty table.
        try (final InputStream resourceAsStream = SettingsManager.class.getResourceAsStream("/settings.enc")) {
            settings = loadEncryptedProperties(resourceAsStream);
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
        }
        if (f.exists()) {
            try (final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f))) {
                // version information always comes from the bundled settings
                Properties fileSettings = loadEncryptedProperties(bis);
                // The file's table replaces the bundle's whole, so bundle keys absent from the
                // file are dropped; only these four keys are copied back. For example, bundle
                // ds.version=2 and file ds.version=1 give 2.
                for (String key : new String[] {"ds.version", "ds.version.author", "ds.version.date", "ds.online.url"}) {
                    // a key the bundle lacks keeps its default
                    if (settings.getProperty(key) != null) fileSettings.setProperty(key, settings.getProperty(key));
                }
                settings = fileSettings;
            } catch (IOException e) {
                log.debug(e.getMessage(), e);
            }
        }
        log.info("system settings loaded");
        return settings;
    }

    private static Properties loadEncryptedProperties(final InputStream resourceAsStream) {
        Properties settings;
        settings = new Properties();
        // The resource's bytes go in as the first argument of decrypt and the encrypted stream as
        // the second. Any exception, including requireNonNull on a missing resource, is caught, so
        // callers get an empty or partly filled table instead of an error.
        try (final BufferedInputStream bis = new BufferedInputStream(Objects.requireNonNull(SettingsManager.class.getClassLoader().getResource("com/fenrozo/dsk")).openStream())) {
            byte[] uncryptedResources;
            uncryptedResources = AesCipher.decrypt(AesCipher.readBytes(bis), resourceAsStream);
            final ByteArrayInputStream bain = new ByteArrayInputStream(uncryptedResources);
            settings.load(bain);
            bain.close();
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
        return settings;
    }

    public static void saveSystemSettings() {
        log.info("save system settings");
        File f = new File(dir, "data/settings.enc");
        try (final BufferedInputStream bis = new BufferedInputStream(Objects.requireNonNull(SettingsManager.class.getClassLoader().getResource("com/fenrozo/dsk")).openStream()); final ByteArrayOutputStream bout = new ByteArrayOutputStream()) {
            byte[] uncryptedResources;
            // With a null comment, store writes only its timestamp line before the entries.
            systemSettings.store(bout, null);
            uncryptedResources = bout.toByteArray();
            final ByteArrayInputStream bain = new ByteArrayInputStream(uncryptedResources);
            // Writes to data/settings.enc under the current dir; that file is read back only at
            // the next class initialization, and only if it exists.
            AesCipher.encryptToFile(AesCipher.readBytes(bis), bain, f);
            bain.close();
            log.info("system settings saved");
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    public static String getSystemSetting(String name, String defaultValue) {
        return systemSettings.getProperty(name, defaultValue);
    }

    /**
     * A null value removes the key; any other value is stored through toString, so an Integer 5
     * becomes "5".
     */
    public static void setSystemSetting(String name, Serializable value) {
        if (value == null) {
            systemSettings.remove(name);
        } else {
            systemSettings.setProperty(name, value.toString());
        }
    }

    public static void loadUserSettings() {
        final var consoleScreen = ScreenManager.getInstance().consoleScreen;
        final var imageRoot = consoleScreen.imageRoot;
        final var fileRoot = imageRoot.root;
        if (log.isInfoEnabled()) {
            log.info(MessageFormat.format("load user settings for user {0}", consoleScreen.userName));
        }
        try (final BufferedInputStream bis = new BufferedInputStream(Objects.requireNonNull(SettingsManager.class.getClassLoader().getResource("com/fenrozo/dsk")).openStream());
             final BufferedInputStream bin = new BufferedInputStream(new FileInputStream(new File(fileRoot.getParentFile().getAbsolutePath() + "/playedFile")))) {
            byte[] uncryptedSettings = AesCipher.decrypt(AesCipher.readBytes(bis), bin);
            final ByteArrayInputStream bain = new ByteArrayInputStream(uncryptedSettings);
            var properties = new Properties();
            properties.load(bain);
            // stored variables are registered and kept out of the user settings
            for (var name : properties.stringPropertyNames()) {
                if (name.startsWith("ds.variable")) {
                    final var variable = new Variable(20);
                    // Strips the prefix and its separating dot, so "ds.variable.score" registers a
                    // variable named "score".
                    variable.name = name.substring("ds.variable".length() + 1);
                    variable.value = properties.getProperty(name);
                    CommandRegistry.setVariable(variable.name, variable);
                    properties.remove(name);
                }
            }
            bain.close();
            // Replaced only after a full parse; on an exception the previous table stays, although
            // variables registered before the failure remain in CommandRegistry.
            userSettings = properties;
            if (log.isInfoEnabled()) {
                log.info(MessageFormat.format("user settings loaded for user {0}", consoleScreen.userName));
            }
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    public static void saveUserSettings() {
        final var consoleScreen = ScreenManager.getInstance().consoleScreen;
        final var imageRoot = consoleScreen.imageRoot;
        final var fileRoot = imageRoot.root;
        if (log.isInfoEnabled()) {
            log.info(MessageFormat.format("save user settings for user {0}", consoleScreen.userName));
        }
        final var file = new File(fileRoot.getParentFile().getAbsolutePath() + "/playedFile");
        try (final BufferedInputStream bis = new BufferedInputStream(Objects.requireNonNull(SettingsManager.class.getClassLoader().getResource("com/fenrozo/dsk")).openStream()); final ByteArrayOutputStream bout = new ByteArrayOutputStream()) {
            // Writes each registered variable whose value is non-null under "ds.variable.<name>",
            // the inverse of the loading loop; the entries are added to userSettings itself, so
            // they stay in memory after the save.
            for (var name : CommandRegistry.getVariableNames()) {
                var variable = CommandRegistry.getVariable(name);
                if (variable.value != null) {
                    userSettings.put("ds.variable." + name, CommandRegistry.getVariable(name).getValue());
                }
            }
            userSettings.store(bout, null);
            final byte[] uncryptedSettings = bout.toByteArray();
            final ByteArrayInputStream bain = new ByteArrayInputStream(uncryptedSettings);
            AesCipher.encryptToFile(AesCipher.readBytes(bis), bain, file);
            bain.close();
            if (log.isInfoEnabled()) {
                log.info(MessageFormat.format("user settings saved for user {0}", consoleScreen.userName));
            }
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    public static String getUserSetting(String name, String defaultValue) {
        return userSettings.getProperty(name, defaultValue);
    }

    /**
     * Same rules as setSystemSetting: null removes the key, and anything else is stored as its
     * toString.
     */
    public static void setUserSetting(String name, Serializable value) {
        if (value == null) {
            userSettings.remove(name);
        } else {
            userSettings.setProperty(name, value.toString());
        }
    }

    /**
     * Returns an unmodifiable list sorted in natural string order, empty when nothing matches; an
     * empty prefix matches every key. For example, keys b.x, a.z and a.y with prefix "a." give
     * [a.y, a.z].
     */
    public static List<String> findUserSettingKeys(String prefix) {
        return userSettings.stringPropertyNames().stream()
                .filter(k -> k.startsWith(prefix))
                .sorted()
                .toList();
    }
}
