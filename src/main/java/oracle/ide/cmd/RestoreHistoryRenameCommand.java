/*
 * Reverts a rename from local history: doit reads the LocalState from the context, checks it, runs
 * the inherited rename, and on success runs a separately loaded restore-history command on the
 * same context.
 */
package oracle.ide.cmd;

import java.net.URL;
import java.text.DateFormat;

import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;

import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.history.HistoryContext;
import oracle.ide.history.LocalState;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;
import oracle.ide.resource.IdeHistoryArb;

public class RestoreHistoryRenameCommand extends RenameCommand implements HistoryGeneratingCommand {
  public String getName() {
    LocalState state = HistoryContext.getLocalState(getContext());
    DateFormat format = DateFormat.getDateTimeInstance();
    String date = format.format(state.getDate());
    return IdeHistoryArb.format(IdeHistoryArb.RESTORED_FROM, new String[] { date });
  }

  public int doit() throws Exception {
    // Kept in a field because saveFileDlgOK reads it, so that method relies on doit having run
    // first.
    state = HistoryContext.getLocalState(getContext());
    URL nodeUrl = state.getNodeURL();
    URL stateUrl = state.getStateURL();
    state.getDataURL();
    // A null node URL, or one equal to the state URL under URLFileSystem comparison, aborts before
    // any rename.
    if (nodeUrl == null) {
      throw new Exception("Object has been deleted.");
    }
    if (URLFileSystem.equals(nodeUrl, stateUrl)) {
      throw new Exception("Object has not been renamed.");
    }
    int status = super.doit();
    // Only status 0 continues; if the restore command cannot be created, the rename's status is
    // returned as is.
    if (status == 0) {
      MetaClass mClass =
        new MetaClass(
          ExtensionRegistry.getExtensionRegistry().getClassLoader("oracle.ide.localhistory"),
          RestoreHistoryCommand.class.getName());
      Command cmd = CommandProcessor.createCommandFromMeta(mClass, getContext());
      if (cmd != null) {
        status = cmd.doit();
      }
    }
    return status;
  }

  public Node[] getHistoriedNodes() {
    return new Node[] { getContext().getNode() };
  }

  public boolean isGeneratePrecedingState() {
    return getHistoriedNodes()[0].isDirty();
  }

  protected boolean saveFileDlgOK(Context context, Node doc, String dialogTitle) {
    // Parameters are ignored; approval uses only the saved state's URL.
    return approveNewURL(state.getStateURL());
  }

  private LocalState state;
}
