// Stand-in for the host IDE: the cache of open nodes by URL, and the observers of each node class.
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NodeFactory {
  public static final int NODE_CACHED = 1;
  public static final int NODE_UNCACHED = 2;

  private static final Map<String, Node> NODES = new HashMap<String, Node>();
  private static final Map<String, List<Observer>> OBSERVERS = new HashMap<String, List<Observer>>();

  private NodeFactory() {
  }

  public static synchronized Node find(URL url) {
    return NODES.get(url.toString());
  }

  /** The cached node of url, or a new one of the class the Recognizer gives; null for a folder. */
  public static Node findOrCreate(URL url) throws ReflectiveOperationException {
    Node node;
    synchronized (NodeFactory.class) {
      node = NODES.get(url.toString());
      Class<? extends Node> cls = Recognizer.recognizeURL(url);
      if ((node != null) || (cls == null)) {
        return node;
      }
      node = cls.getDeclaredConstructor().newInstance();
      node._url = url;
      NODES.put(url.toString(), node);
    }
    send(node, NODE_CACHED);
    return node;
  }

  /** Called by the host when it closes the node of url. */
  public static void uncache(URL url) {
    Node node;
    synchronized (NodeFactory.class) {
      node = NODES.remove(url.toString());
    }
    if (node != null) {
      send(node, NODE_UNCACHED);
    }
  }

  public static synchronized void attach(Observer observer, String nodeClassName) {
    OBSERVERS.computeIfAbsent(nodeClassName, name -> new ArrayList<Observer>()).add(observer);
  }

  static synchronized void moved(URL oldUrl, Node node) {
    NODES.remove(oldUrl.toString());
    NODES.put(node.getURL().toString(), node);
  }

  private static void send(Node node, int messageID) {
    List<Observer> observers;
    synchronized (NodeFactory.class) {
      observers = new ArrayList<Observer>(OBSERVERS.getOrDefault(node.getClass().getName(), Collections.<Observer>emptyList()));
    }
    UpdateMessage message = new UpdateMessage(messageID, Collections.emptyList());
    for (Observer observer : observers) {
      observer.update(node, message);
    }
  }
}
