/*
 * Mutable holder that pairs a historian class with the node class it handles and a restore helper
 * class, each kept as an unresolved MetaClass. HistorianHandler fills it one field at a time, and
 * any field can stay null.
 */
package oracle.ideimpl.history;

import javax.ide.util.MetaClass;

import oracle.ide.history.Historian;
import oracle.ide.model.Node;

public final class HistorianRegistration {
  private MetaClass<? extends Historian> _historianClass;
  private MetaClass<? extends Node> _nodeClass;
  /**
   * Bound to Node subclasses, like the node class.
   */
  private MetaClass<? extends Node> _restoreHelperClass;

  public HistorianRegistration() {
    super();
  }

  public void setHistorianClass(MetaClass<? extends Historian> historian) {
    _historianClass = historian;
  }

  public MetaClass<? extends Historian> getHistorianClass() {
    return _historianClass;
  }

  public void setNodeClass(MetaClass<? extends Node> nodeClass) {
    _nodeClass = nodeClass;
  }

  public MetaClass<? extends Node> getNodeClass() {
    return _nodeClass;
  }

  public void setRestoreHelperClass(MetaClass<? extends Node> restoreHelperClass) {
    _restoreHelperClass = restoreHelperClass;
  }

  public MetaClass<? extends Node> getRestoreHelperClass() {
    return _restoreHelperClass;
  }
}
