package oracle.ide.resource;

import oracle.ide.util.ArrayResourceBundle;

/** French translation for IdeHistoryArb */
public final class IdeHistoryArb_fr extends ArrayResourceBundle {
  /**
   * @internal Intended for Arb implementation only
   */
  protected Object[] getContents() { return contents; }

  /**
   * Reuses the base index so this array stays aligned with the base bundle.
   */
  public static final int RESTORED_FROM = IdeHistoryArb.RESTORED_FROM;

  private static final Object[] contents = {
/* RESTORED_FROM */ "Restauré à partir de la révision {0}",
  };
}
