// Stand-in for the host IDE: a command after which local history records its nodes.
package oracle.ide.cmd;

import oracle.ide.model.Node;

public interface HistoryGeneratingCommand {
  Node[] getHistoriedNodes();

  /** Whether the state of the nodes before the command is recorded too. */
  boolean isGeneratePrecedingState();
}
