// Stand-in for the host IDE: renames the file of the context's node.
package oracle.ide.cmd;

import java.io.IOException;
import java.net.URL;

import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;

public class RenameCommand extends Command {
  private URL _newURL;

  public String getName() {
    return "Rename";
  }

  public int doit() throws Exception {
    Node node = getContext().getNode();
    if (!saveFileDlgOK(getContext(), node, getName())) {
      return CANCEL;
    }
    if (!URLFileSystem.renameTo(node.getURL(), _newURL)) {
      throw new IOException("Cannot rename " + node.getURL() + " to " + _newURL);
    }
    node.setURL(_newURL);
    return OK;
  }

  /** Asks the user for the new location; this host has no dialog, so it answers no. */
  protected boolean saveFileDlgOK(Context context, Node doc, String dialogTitle) {
    return false;
  }

  /** Takes url as the new location. */
  protected boolean approveNewURL(URL url) {
    _newURL = url;
    return true;
  }
}
