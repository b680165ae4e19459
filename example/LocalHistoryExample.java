import java.io.File;
import java.net.URL;

import oracle.ide.history.HistoryManager;
import oracle.ide.history.LocalState;
import oracle.ide.net.URLFactory;
import oracle.ideimpl.history.HistoryManagerAddin;
import oracle.ideimpl.history.HistoryManagerImpl;
import oracle.ideimpl.history.HistoryManagerImpl2;

/**
 * Example host: starts the local history extension as the IDE does, records a revision of each
 * file named on the command line and prints that file's history.
 */
public class LocalHistoryExample {
  public static void main(String[] args) throws Exception {
    start();
    HistoryManager manager = HistoryManager.getHistoryManager();
    for (String arg : args) {
      // The absolute path makes a relative argument resolve against the working directory before
      // it becomes a file URL.
      URL url = URLFactory.newFileURL(new File(arg).getAbsolutePath());
      manager.persist(new URL[] { url }, "Save");
      System.out.println(url);
      for (LocalState state : manager.getLocalHistory(url)) {
        System.out.println("  " + state.getDate() + "  " + state.getDescription() + "  " + state.getDataURL());
      }
    }
  }

  /** The host's part: sets the manager, then initializes the extension's addins in order. */
  public static void start() {
    // Set first, so that getHistoryManager returns this instance while the addins initialize and
    // when the tests cast it to HistoryManagerImpl2.
    HistoryManager.setHistoryManager(new HistoryManagerImpl2());
    new HistoryManagerImpl().initialize();
    new HistoryManagerAddin().initialize();
  }
}
