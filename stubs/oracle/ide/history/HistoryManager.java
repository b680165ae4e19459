// Stand-in for the host IDE: the API of the local history manager that the IDE calls.
package oracle.ide.history;

import java.net.URL;

import javax.ide.util.MetaClass;

import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

public abstract class HistoryManager {
  private static HistoryManager _historyManager;

  public static HistoryManager getHistoryManager() {
    return _historyManager;
  }

  public static void setHistoryManager(HistoryManager historyManager) {
    _historyManager = historyManager;
  }

  public abstract boolean hasLocalHistory(URL url);

  public abstract LocalState[] getLocalHistory(URL url);

  public abstract LocalState[] getLocalHistory(Object nodeId);

  public abstract LocalState getLastState(Object nodeId);

  public abstract Object[] getDeletions(URL baseUrl);

  public abstract boolean isHistoried(Element element);

  public abstract void persistInitialState(URL[] urls) throws Exception;

  public abstract void persist(URL[] urls, String action) throws Exception;

  public abstract void restore(LocalState[] states, Context context) throws Exception;

  public abstract void clear(URL[] urls);

  @Deprecated
  public abstract void registerHistorian(Class historianClass, Class objectClass);

  public abstract void registerHistorian(MetaClass<? extends Historian> historianClass, MetaClass<? extends Node> objectClass);
}
