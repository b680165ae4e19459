// Stand-in for the host IDE: settings data published by extensions.
package oracle.ide.config;

import java.util.HashMap;
import java.util.Map;

public class IdeSettings {
  private final Map<String, Object> _data = new HashMap<String, Object>();
  private boolean _askExit;

  public void putLegacyData(String key, Object data) {
    _data.put(key, data);
  }

  public Object getData(String key) {
    return _data.get(key);
  }

  /** Asks the IDE to offer a restart when the options dialog closes. */
  public void setAskExit(boolean askExit) {
    _askExit = askExit;
  }
}
