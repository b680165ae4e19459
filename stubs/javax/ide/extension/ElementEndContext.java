// Stand-in for the host IDE: the context of an element's end.
package javax.ide.extension;

public interface ElementEndContext extends ElementContext {
  /** The element's text. */
  String getText();
}
