// Stand-in for the host IDE: what a visitor sees of the element being read.
package javax.ide.extension;

import java.util.Map;

public interface ElementContext {
  /** Data shared by an element and its child elements. */
  Map<String, Object> getScopeData();
}
