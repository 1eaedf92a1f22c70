/*
 * Looks up screen text by key, preferring the bundle for the default locale and falling back to
 * the base bundle. A key found in neither comes back wrapped in exclamation marks, so a missing
 * "title" gives "!title!".
 */
package messages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

  /**
   * Both bundles load when the class initializes, so a missing bundle throws then, not inside
   * getMessage.
   */
  private final static ResourceBundle defaultBundle = ResourceBundle.getBundle("screentext");
  private final static ResourceBundle localeBundle = ResourceBundle.getBundle("screentext", Locale.getDefault());

  public static String getMessage(String key) {
    try {
      if (localeBundle != null && localeBundle.containsKey(key)) {
        return localeBundle.getString(key);
      } else {
        return defaultBundle.getString(key);
      }
    } catch (MissingResourceException e) {
      return "!" + key + "!";
    }
  }
}
