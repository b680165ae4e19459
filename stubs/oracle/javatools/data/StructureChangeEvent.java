// Stand-in for the host IDE: a change of values in a HashStructure.
package oracle.javatools.data;

import java.util.EventObject;

public class StructureChangeEvent extends EventObject {
  public StructureChangeEvent(HashStructure source) {
    super(source);
  }
}
