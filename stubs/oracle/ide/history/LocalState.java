// Stand-in for the host IDE: one revision of a document in local history.
package oracle.ide.history;

import java.net.URL;
import java.util.Date;

public abstract class LocalState {
  public abstract Date getDate();

  public abstract Object getNodeId();

  /** Where the document is now. */
  public abstract URL getNodeURL();

  /** Where the document was when the revision was recorded. */
  public abstract URL getStateURL();

  /** The file that holds the revision's content. */
  public abstract URL getDataURL();

  public abstract String getDescription();
}
