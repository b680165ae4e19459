// Stand-in for the host IDE: its settings, system folder and command ids.
package oracle.ide;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.config.IdeSettings;

public final class Ide {
  private static final IdeSettings SETTINGS = new IdeSettings();
  private static final Map<String, Integer> COMMAND_IDS = new HashMap<String, Integer>();

  private Ide() {
  }

  public static IdeSettings getSettings() {
    return SETTINGS;
  }

  /** The folder of the IDE's own data: the system property ide.system.dir, null when unset. */
  public static String getSystemDirectory() {
    return System.getProperty("ide.system.dir");
  }

  /** There is no main window: dialogs have no parent. */
  public static Frame getMainWindow() {
    return null;
  }

  public static synchronized int findOrCreateCmdID(String name) {
    Integer id = COMMAND_IDS.get(name);
    if (id == null) {
      id = COMMAND_IDS.size() + 1;
      COMMAND_IDS.put(name, id);
    }
    return id;
  }
}
