// Stand-in for the host IDE: the flags an Element can carry.
package oracle.ide.model;

public final class ElementAttributes {
  /** The element keeps no local history. */
  public static final int NON_HISTORIED = 1;

  private ElementAttributes() {
  }
}
