// Stand-in for the host IDE: a part of an extension that the IDE initializes at start.
package oracle.ide;

public interface Addin {
  void initialize();
}
