/*
 * Copies the data of the local history revision held in the command's context over the file of the
 * context's node, and names itself after that revision's date, formatted for the default locale.
 */
package oracle.ide.cmd;

import java.text.DateFormat;

import oracle.ide.controller.Command;
import oracle.ide.history.HistoryContext;
import oracle.ide.history.LocalState;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;
import oracle.ide.resource.IdeHistoryArb;

/**
 * Restores, in place, the content of a local history revision over the file of the context's node.
 */
public class RestoreHistoryCommand extends Command implements HistoryGeneratingCommand {
  public String getName() {
    LocalState state = HistoryContext.getLocalState(getContext());
    String date = DateFormat.getDateTimeInstance().format(state.getDate());
    return IdeHistoryArb.format(IdeHistoryArb.RESTORED_FROM, new String[] { date });
  }

  public int doit() throws Exception {
    LocalState state = HistoryContext.getLocalState(getContext());
    URLFileSystem.copy(state.getDataURL(), getContext().getNode().getURL());
    return OK;
  }

  public Node[] getHistoriedNodes() {
    return new Node[] { getContext().getNode() };
  }

  /**
   * A state of the node is asked for first only when it has unsaved changes.
   */
  public boolean isGeneratePrecedingState() {
    return getHistoriedNodes()[0].isDirty();
  }
}
