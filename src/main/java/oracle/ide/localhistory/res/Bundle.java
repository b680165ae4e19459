package oracle.ide.localhistory.res;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Texts of the local history extension; the translations beside it follow its keys.
 */
public class Bundle extends ListResourceBundle {
  /**
   * The key is its own name, the same string that Bundle.get callers pass.
   */
  public static final String HISTORY_OPTIONS_RESTART = "HISTORY_OPTIONS_RESTART";

  private static final Object[][] contents =
    {
      { HISTORY_OPTIONS_RESTART, "Changes take effect after a restart" }
    };

  public Object[][] getContents() {
    return contents;
  }

  /**
   * @return the text of key in the default locale.
   */
  public static String get(String key) {
    // An unknown key throws MissingResourceException rather than returning null.
    return ResourceBundle.getBundle(Bundle.class.getName()).getString(key);
  }
}
