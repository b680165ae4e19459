// Stand-in for the host IDE: what changed, sent to observers.
package oracle.ide.model;

import java.util.Collections;
import java.util.List;

public class UpdateMessage {
  public static final int OBJECT_RENAMED = 3;

  private final int _messageID;
  private final List<Object> _modifyObjects;

  public UpdateMessage(int messageID, List<Object> modifyObjects) {
    _messageID = messageID;
    _modifyObjects = modifyObjects;
  }

  public int getMessageID() {
    return _messageID;
  }

  /**
   * Always empty in this stub, unlike the host's messages, which list added objects.
   */
  public List<Object> getAddObjects() {
    return Collections.emptyList();
  }

  public List<Object> getModifyObjects() {
    return _modifyObjects;
  }
}
