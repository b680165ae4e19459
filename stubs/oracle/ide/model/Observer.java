// Stand-in for the host IDE: told of changes to the objects it observes.
package oracle.ide.model;

public interface Observer {
  void update(Object observed, UpdateMessage message);
}
