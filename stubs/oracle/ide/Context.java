// Stand-in for the host IDE: the node an action works on, with named values beside it.
package oracle.ide;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Node;

public class Context {
  private Node _node;
  private final Map<String, Object> _properties = new HashMap<String, Object>();

  public Context() {
  }

  public Context(Context context) {
    if (context != null) {
      _node = context._node;
      _properties.putAll(context._properties);
    }
  }

  public Node getNode() {
    return _node;
  }

  public void setNode(Node node) {
    _node = node;
  }

  public Object getProperty(String name) {
    return _properties.get(name);
  }

  public void setProperty(String name, Object value) {
    _properties.put(name, value);
  }
}
