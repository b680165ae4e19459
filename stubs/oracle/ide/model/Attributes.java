// Stand-in for the host IDE: the flags of an Element.
package oracle.ide.model;

public class Attributes {
  private int _bits;

  public boolean isSet(int attribute) {
    return (_bits & attribute) != 0;
  }

  public void set(int attribute) {
    _bits |= attribute;
  }
}
