// Stand-in for the host IDE: runs commands, recording local history around those that ask for it.
package oracle.ide.controller;

import java.net.URL;

import javax.ide.util.MetaClass;

import oracle.ide.Context;
import oracle.ide.cmd.HistoryGeneratingCommand;
import oracle.ide.history.HistoryManager;
import oracle.ide.model.Node;

public final class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  /** A new command of the class meta names, on context; null when it cannot be made. */
  public static Command createCommandFromMeta(MetaClass meta, Context context) {
    try {
      Command command = (Command)meta.newInstance();
      command.setContext(context);
      return command;
    } catch (ReflectiveOperationException | ClassCastException e) {
      return null;
    }
  }

  /**
   * Runs the command. For a HistoryGeneratingCommand the state of its nodes before it is recorded
   * first when it asks for that, and after it succeeds a revision named after it.
   */
  public int invoke(Command command) throws Exception {
    HistoryManager manager = HistoryManager.getHistoryManager();
    HistoryGeneratingCommand generating =
      ((command instanceof HistoryGeneratingCommand) && (manager != null)) ? (HistoryGeneratingCommand)command : null;
    if ((generating != null) && generating.isGeneratePrecedingState()) {
      manager.persistInitialState(urls(generating.getHistoriedNodes()));
    }
    int status = command.doit();
    if ((generating != null) && (status == Command.OK)) {
      manager.persist(urls(generating.getHistoriedNodes()), command.getName());
    }
    return status;
  }

  private static URL[] urls(Node[] nodes) {
    URL[] urls = new URL[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      urls[i] = nodes[i].getURL();
    }
    return urls;
  }
}
