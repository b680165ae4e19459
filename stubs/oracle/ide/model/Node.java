// Stand-in for the host IDE: a document of the IDE, with the observers of its changes.
package oracle.ide.model;

import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Node implements Element, Locatable {
  URL _url;
  private final Attributes _attributes = new Attributes();
  private final Set<Observer> _observers = new CopyOnWriteArraySet<Observer>();

  public Attributes getAttributes() {
    return _attributes;
  }

  public URL getURL() {
    return _url;
  }

  /** Moves the node to url and tells its observers, with the old URL among the modified objects. */
  public void setURL(URL url) {
    URL oldUrl = _url;
    _url = url;
    NodeFactory.moved(oldUrl, this);
    UpdateMessage message = new UpdateMessage(UpdateMessage.OBJECT_RENAMED, Collections.<Object>singletonList(oldUrl));
    for (Observer observer : _observers) {
      observer.update(this, message);
    }
  }

  /** This host keeps no editor buffers, so a node never has unsaved changes. */
  public boolean isDirty() {
    return false;
  }

  public void attach(Observer observer) {
    _observers.add(observer);
  }

  public void detach(Observer observer) {
    _observers.remove(observer);
  }
}
