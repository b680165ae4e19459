// Stand-in for the host IDE: an object of the IDE's model.
package oracle.ide.model;

public interface Element {
  Attributes getAttributes();
}
