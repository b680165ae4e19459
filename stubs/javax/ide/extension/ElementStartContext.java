// Stand-in for the host IDE: the context of an element's start.
package javax.ide.extension;

public interface ElementStartContext extends ElementContext {
  void registerChildVisitor(ElementName name, ElementVisitor visitor);
}
