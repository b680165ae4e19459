// Stand-in for the host IDE: the manifest elements of one name, replayed to each visitor attached.
package javax.ide.extension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DeferredElementVisitorHook {
  private final List<Element> _elements;

  DeferredElementVisitorHook(List<Element> elements) {
    _elements = elements;
  }

  public void attachElementVisitor(ElementVisitor visitor) {
    for (Element element : _elements) {
      visit(element, visitor, new HashMap<String, Object>());
    }
  }

  private static void visit(Element element, ElementVisitor visitor, Map<String, Object> scope) {
    Context context = new Context(element, scope);
    visitor.start(context);
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        ElementVisitor childVisitor =
          context._children.get(new ElementName(child.getNamespaceURI(), child.getLocalName()));
        if (childVisitor != null) {
          visit((Element)child, childVisitor, scope);
        }
      }
    }
    visitor.end(context);
  }

  private static final class Context implements ElementStartContext, ElementEndContext {
    private final Element _element;
    private final Map<String, Object> _scope;
    private final Map<ElementName, ElementVisitor> _children = new HashMap<ElementName, ElementVisitor>();

    Context(Element element, Map<String, Object> scope) {
      _element = element;
      _scope = scope;
    }

    public Map<String, Object> getScopeData() {
      return _scope;
    }

    public void registerChildVisitor(ElementName name, ElementVisitor visitor) {
      _children.put(name, visitor);
    }

    public String getText() {
      return _element.getTextContent();
    }
  }
}
