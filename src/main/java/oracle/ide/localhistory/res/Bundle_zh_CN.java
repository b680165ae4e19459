/*
 * Simplified Chinese strings for the local-history extension's name, owner and options page,
 * returned as key/value pairs for ListResourceBundle.
 */
package oracle.ide.localhistory.res;

import java.util.ListResourceBundle;

/**
 * Simplified Chinese translation for {@link Bundle}.
 */
public class Bundle_zh_CN extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }

  public static final String EXTENSION_NAME = "EXTENSION_NAME";
  public static final String EXTENSION_OWNER = "EXTENSION_OWNER";
  public static final String HISTORY_OPTIONS = "HISTORY_OPTIONS";
  public static final String HISTORY_OPTIONS_RESTART = "HISTORY_OPTIONS_RESTART";

  /**
   * Each row pairs a key constant with its text; the owner entry stays untranslated.
   */
  static final Object[][] contents =
    {
      { EXTENSION_NAME, "本地历史记录" },
      { EXTENSION_OWNER, "Oracle" },
      { HISTORY_OPTIONS, "本地历史记录" },
      { HISTORY_OPTIONS_RESTART, "重新启动之后应用更改" }
    };
}
