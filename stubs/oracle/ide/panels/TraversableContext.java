// Stand-in for the host IDE: what the options dialog hands to its pages.
package oracle.ide.panels;

import oracle.ide.Ide;
import oracle.javatools.data.PropertyStorage;

public class TraversableContext {
  private final PropertyStorage _storage;

  public TraversableContext(PropertyStorage storage) {
    _storage = storage;
  }

  public PropertyStorage getPropertyStorage() {
    return _storage;
  }

  /** The dialog's named data: "ide-options" is the IDE's settings. */
  public Object find(String name) {
    return "ide-options".equals(name) ? Ide.getSettings() : null;
  }
}
