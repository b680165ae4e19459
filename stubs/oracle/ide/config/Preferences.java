// Stand-in for the host IDE: the user's preferences.
package oracle.ide.config;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

public final class Preferences implements PropertyStorage {
  private static final Preferences PREFERENCES = new Preferences();
  private final HashStructure _properties = new HashStructure();

  public static Preferences getPreferences() {
    return PREFERENCES;
  }

  public HashStructure getProperties() {
    return _properties;
  }
}
