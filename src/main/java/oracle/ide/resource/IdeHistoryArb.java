/*
 * Holds the restored-from message as an indexed, localized string table: class initialization
 * loads the bundle variant for the default locale, and the static helpers forward to it so callers
 * read or fill messages by integer index instead of by key.
 */
package oracle.ide.resource;

import java.util.ResourceBundle;

import oracle.ide.util.ArrayResourceBundle;
import oracle.javatools.util.TranslationControl;

/** Primary bundle that uses long array format */
public final class IdeHistoryArb extends ArrayResourceBundle {
  /**
   * Loaded once; the cast requires whichever locale variant ResourceBundle selects to be an
   * ArrayResourceBundle.
   */
  static private final ArrayResourceBundle resources =
    (ArrayResourceBundle)ResourceBundle.getBundle(IdeHistoryArb.class.getName(), TranslationControl.getClassFormatTranslationControl());

  public static final ArrayResourceBundle getInstance() {
    return resources;
  }

  /**
   * @internal Intended for Arb implementation only
   */
  protected Object[] getContents() { return contents; }

  public static String  getString(int index)         { return resources.getStringImpl           (index    ); }
  public static char    getChar  (int index)         { return resources.getCharImpl             (index    ); }
  public static Integer getInteger(int index)        { return resources.getIntegerImpl          (index    ); }
  public static String  format(int index,Object[] a) { return resources.formatImpl              (index,a  ); }
  public static String  format(int index,Object a)   { return resources.formatImpl              (index,a  ); }
  public static String  format(int index,Object a,Object b) { return resources.formatImpl       (index,a,b); }
  public static String  format(int index,Object a,Object b,Object c) { return resources.formatImpl(index,a,b,c); }

  /**
   * Position in contents; format(RESTORED_FROM, new String[]{"x"}) with this base table gives
   * "Restored From Revision x".
   */
  public static final int RESTORED_FROM = 0;

  private static final Object[] contents = {
"Restored From Revision {0}",
  };
}
