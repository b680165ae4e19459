// Stand-in for the host IDE: saves the content of a document of one kind into local history.
package oracle.ide.history;

import java.net.URL;

import oracle.ide.net.URLFileSystem;

public abstract class Historian {
  /** Copies the bytes of source into destination. */
  public void copy(URL source, URL destination) throws Exception {
    URLFileSystem.copy(source, destination);
  }

  /** Records the content of source into destination. */
  public void recordContents(URL source, URL destination) throws Exception {
    copy(source, destination);
  }
}
