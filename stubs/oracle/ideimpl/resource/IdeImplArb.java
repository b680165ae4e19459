// Stand-in for the host IDE: the IDE's own messages, by the indexes local history uses.
package oracle.ideimpl.resource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public final class IdeImplArb {
  private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
  static {
    MESSAGES.put(73, "Initial state");
    MESSAGES.put(74, "&Enable Local History");
    MESSAGES.put(75, "{0} is open. Close it first, then restore it.");
    MESSAGES.put(76, "Local History");
    MESSAGES.put(77, "Could not restore {0}.");
    MESSAGES.put(78, "{0} exists. Overwrite it?");
    MESSAGES.put(79, "&Lifespan (days):");
    MESSAGES.put(80, "&Maximum Revisions:");
  }

  private IdeImplArb() {
  }

  public static String getString(int index) {
    return MESSAGES.get(index);
  }

  public static String format(int index, Object... arguments) {
    return MessageFormat.format(getString(index), arguments);
  }
}
