// Stand-in for the host IDE: online help, which this host does not have.
package oracle.ide.help;

import java.awt.Component;

public abstract class HelpSystem {
  public static HelpSystem getHelpSystem() {
    return null;
  }

  public abstract void registerTopic(Component component, String topic);
}
