// Stand-in for the host IDE: a revision that could not be recorded.
package oracle.ide.history;

public class HistoryPersistenceException extends Exception {
  public HistoryPersistenceException(Throwable cause) {
    super(cause);
  }
}
