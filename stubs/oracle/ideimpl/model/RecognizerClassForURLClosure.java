// Stand-in for the host IDE: runs a piece of code for each node class the Recognizer gives.
package oracle.ideimpl.model;

import oracle.ide.model.Node;
import oracle.ide.model.TextNode;

public abstract class RecognizerClassForURLClosure {
  /** The stand-in Recognizer knows TextNode alone. */
  public void run() {
    runImpl(TextNode.class);
  }

  protected abstract void runImpl(Class<? extends Node> cls);
}
