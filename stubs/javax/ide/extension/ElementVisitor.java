// Stand-in for the host IDE: receives a manifest element when it starts and when it ends.
package javax.ide.extension;

public abstract class ElementVisitor {
  public void start(ElementStartContext context) {
  }

  public void end(ElementEndContext context) {
  }
}
