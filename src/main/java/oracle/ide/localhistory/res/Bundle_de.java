/*
 * Supplies German text for the local-history extension as a ListResourceBundle: getContents hands
 * back key/value pairs, and each key constant equals its own name.
 */
package oracle.ide.localhistory.res;

import java.util.ListResourceBundle;

/**
 * German translation for {@link Bundle}.
 */
public class Bundle_de extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }

  public static final String EXTENSION_NAME = "EXTENSION_NAME";
  public static final String EXTENSION_OWNER = "EXTENSION_OWNER";
  public static final String HISTORY_OPTIONS = "HISTORY_OPTIONS";
  public static final String HISTORY_OPTIONS_RESTART = "HISTORY_OPTIONS_RESTART";

  /**
   * The owner entry is identical across the translations.
   */
  static final Object[][] contents =
    {
      { EXTENSION_NAME, "Lokale Historie" },
      { EXTENSION_OWNER, "Oracle" },
      { HISTORY_OPTIONS, "Lokale Historie" },
      { HISTORY_OPTIONS_RESTART, "Änderungen, die nach dem Neustart angewendet werden" }
    };
}
