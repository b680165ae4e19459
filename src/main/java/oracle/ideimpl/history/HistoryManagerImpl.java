/*
 * Acts as a source for a one-time migration of the old local history store. initialize checks
 * whether the old node NameSpace has any key and, if so, gives HistoryManagerImpl2 a
 * HistoryMigratorImpl over the five old NameSpaces. When given the new node, state and id
 * NameSpaces, the migrator decodes old url, node, state and comment records. It writes NodeInfo,
 * LocalStateImpl2 and id records, deleting the old ones as it goes. Every query method of the
 * manager returns false or null, and every mutating method does nothing.
 */
package oracle.ideimpl.history;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;

import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.history.Historian;
import oracle.ide.history.HistoryManager;
import oracle.ide.history.LocalState;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;
import oracle.ide.persistence.NameSpace;
import oracle.javatools.assembly.AssemblyException;
import oracle.javatools.assembly.IntArrayFactory;

/**
 * Legacy local history manager. Its only remaining job is to hand the data
 * of the old local history NameSpaces to HistoryManagerImpl2 for migration.
 */
@Deprecated
public final class HistoryManagerImpl extends HistoryManager implements Addin {

  // NameSpace identifiers.
  private static final String NS_STATES = "LocalHistory:States";
  private static final String NS_URLS = "LocalHistory:Urls";
  private static final String NS_NODES = "LocalHistory:Documents";
  private static final String NS_COMMENTS = "LocalHistory:Comments";
  private static final String NS_IDS = "LocalHistory:IdData";

  /**
   * NameSpace containing node states.
   */
  private static final NameSpace STATES = NameSpace.getNameSpace(NS_STATES);

  /**
   * NameSpace containing URLs.
   * <p>
   * key=[URL |url id]
   * <p>
   */
  private static final NameSpace URLS = NameSpace.getNameSpace(NS_URLS);

  /**
   * NameSpace containing nodes.
   * <p>
   * key=[url id |node id], a url id of -1 marks a deleted node
   * <p>
   */
  private static final NameSpace NODES = NameSpace.getNameSpace(NS_NODES);

  /**
   * NameSpace containing comments.
   * <p>
   * key=[date/time of the state |comment]
   * <p>
   */
  private static final NameSpace COMMENTS = NameSpace.getNameSpace(NS_COMMENTS);

  /**
   * NameSpace containing ID manager data.
   * <p>
   */
  private static final NameSpace IDS = NameSpace.getNameSpace(NS_IDS);


  static {
    if (STATES != null && URLS != null && NODES != null && COMMENTS != null) {
      STATES.setAutoFlush(1500);
      URLS.setAutoFlush(1500);
      NODES.setAutoFlush(1500);
      COMMENTS.setAutoFlush(1500);
      IDS.setAutoFlush(1500);
    }
  }



  public HistoryManagerImpl() {
  }

  public void initialize() {
    Iterator<?> i = NODES.getKeyIterator();
    // With no old node keys there is nothing to migrate, and no migrator is installed.
    if (i == null || !i.hasNext()) {
      return;
    }

    HistoryManagerImpl2.HistoryMigrator migrator =
          new HistoryMigratorImpl(NODES, STATES, URLS, COMMENTS, IDS);

    // A failure to obtain the new manager is printed and swallowed, so startup goes on without
    // migration.
    try {
      HistoryManager manager =
          HistoryManagerImpl2.getInstance();
      if (manager != null) {
        ((HistoryManagerImpl2)manager).setHistoryMigrator(migrator);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * All history queries here answer false or null, so callers must cope with null arrays.
   */
  public synchronized boolean hasLocalHistory(URL url) {
    return false;
   }

  public synchronized LocalState[] getLocalHistory(URL url) {
    return null;
   }

  public synchronized LocalState[] getLocalHistory(Object nodeId) {
    return null;
   }

  @Override
  public boolean isHistoried(Element element) {
    return false;
  }

  public synchronized LocalState getLastState(Object nodeId) {
    return null;
 }

  public Object[] getDeletions(URL url) {
    return null;
   }

  /**
   * The persist, restore, clear and register methods below accept their arguments and do nothing.
   */
  public synchronized void persistInitialState(URL[] sources) throws Exception {
  }

  public synchronized void persist(URL[] sources, String comment) throws Exception {
  }

  public void restore(LocalState[] states, Context infoContext) throws Exception {
   }

  public void clear(URL[] sources) {
   }

  public void registerHistorian(Class historianClass, Class objectClass) {
  }

  public void registerHistorian(MetaClass<? extends Historian> historianClass,
                                MetaClass<? extends Node> objectClass) {
  }

  /**
   * Converts the old store once; _migrated, read and written only in synchronized methods, makes
   * later calls return at once.
   */
  public static class HistoryMigratorImpl implements HistoryManagerImpl2.HistoryMigrator {
    private NameSpace _oldStates;
    private NameSpace _oldUrls;
    private NameSpace _oldNodes;
    private NameSpace _oldComments;
    private NameSpace _oldIds;

    private static final String FIELD_SEPARATOR = "|"; //NON-NLS
    private static final int DELETION_URL_ID = -1;

    private boolean _migrated;

    private static Logger logger =
      Logger.getLogger(HistoryMigratorImpl.class.getName());

    public HistoryMigratorImpl(NameSpace nodes, NameSpace states,
                        NameSpace urls, NameSpace comments, NameSpace ids) {
      _oldNodes = nodes;
      _oldStates = states;
      _oldUrls = urls;
      _oldComments = comments;
      _oldIds = ids;
    }

    public synchronized boolean hasRun() {
      return _migrated;
    }

    /**
     * Order matters: states are migrated while the old comment records still exist, because
     * fetchComment reads them, and _cleanup deletes them only afterwards. _migrated is set only
     * after all three steps return.
     */
    public synchronized void migrateHistory(NameSpace nodeNameSpace, NameSpace stateNameSpace, NameSpace idNameSpace) {
      if (_migrated) {
        return;
      }

      _migrateStates(nodeNameSpace, stateNameSpace);
      _migrateIds(idNameSpace);

      _cleanup();
      _migrated = true;
    }

    /**
     * First builds the url map (url text to url id) and node map (url id to node id), deleting
     * those old records. Then, for each old state key, it looks up its state URL, node URL and
     * comment and writes a NodeInfo and a LocalStateImpl2 record to the new NameSpaces.
     */
    private void _migrateStates(NameSpace nodeNameSpace, NameSpace stateNameSpace) {
      Map<String, Integer> urls = _loadUrls();
      Object[] ns = _loadNodes();
      Map<Integer, Integer> nodes = (Map<Integer, Integer>)ns[0];
      @SuppressWarnings("unchecked")
      List<Integer> deletedNodes = (List<Integer>)ns[1];

      Iterator<String> states = _oldStates.getKeyIterator();
      while (states.hasNext()) {
        String key = states.next();
        // The old record is removed before decoding, so it is gone even when the state is skipped
        // below.
        _oldStates.delRecord(key);

        LocalStateImpl stateImpl = LocalStateImpl.decode(key);

        Integer nodeId = stateImpl.getNodeId();
        Integer stateUrlId = stateImpl.getStateUrlId();
        Date timestamp = stateImpl.getDate();

        URL stateUrl = fetchURL(urls, stateUrlId);
        // A state whose URL is unknown cannot be kept, and its old record is already deleted.
        if (stateUrl == null) {
          continue;
        }
        String comment = fetchComment(timestamp);
        // Null when no url id maps to this node id, for example for nodes whose url id was -1.
        URL nodeUrl = fetchNodeUrl(urls, nodes, nodeId);

        LocalStateImpl2 stateImpl2 =
          new LocalStateImpl2(nodeId, timestamp, nodeUrl, stateUrl, comment);

        // The flag records whether the node's URL differs from the URL stored with the state; a
        // deleted node has no URL, so its records are marked deleted.
        NodeInfo nodeInfo =
          new NodeInfo(nodeId, stateUrl, urlsAreNotEqual(nodeUrl, stateUrl));

        nodeNameSpace.putRecord(nodeInfo.getKey(),
                                NodeInfo.disassemble(nodeInfo));

        stateNameSpace.putRecord(stateImpl2.getKey(),
                                 LocalStateImpl2.disassemble(stateImpl2));
      }
    }

    /**
     * Old ids are stored as 4-byte ints read by IdManager.bytesToInt. A missing or empty max
     * record becomes 0.
     */
    private void _migrateIds(NameSpace idNameSpace) {
      byte[] maxId = _oldIds.getRecord("node.max");
      int maxNodeId = (maxId == null || maxId.length == 0) ? 0 :
                    HistoryManagerImpl2.IdManager.bytesToInt(maxId, 0);
      idNameSpace.putRecord(HistoryManagerImpl2.IdManager.MAX_ID_KEY,
                            HistoryManagerImpl2.IdManager.intToBytes(maxNodeId, null, 0));

      byte[] freeIds = _oldIds.getRecord("node.free");

      if (freeIds != null) {
        // Integer division drops trailing bytes: 12 bytes give 3 ids read at offsets 0, 4 and 8,
        // and 10 bytes give 2 ids.
        int length = freeIds.length / 4;
        int[] freeNodeIds = new int[length];
        for (int i = 0; i < length; i++) {
          freeNodeIds[i] = HistoryManagerImpl2.IdManager.bytesToInt(freeIds, i * 4);
        }

        try {
          idNameSpace.putRecord(HistoryManagerImpl2.IdManager.FREE_IDS_KEY,
                                IntArrayFactory.INT_ARRAY_FACTORY.disassemble(freeNodeIds));
        } catch (AssemblyException e) {
          logger.log(Level.SEVERE, "An error occurred while reading from the local history database.", e);
        }
      }

      _oldIds.delRecord("node.max");
      _oldIds.delRecord("node.free");
    }

    /**
     * Deletes the remaining comment keys.
     */
    private void _cleanup() {
      Iterator<String> i = _oldComments.getKeyIterator();
      if (i == null || !i.hasNext()) {
        return;
      }

      while (i.hasNext()) {
        _oldComments.delRecord(i.next());
      }
    }

    /**
     * Each key has the form url|id and is split at the last separator. For example,
     * "file:/a/B.java|12" maps "file:/a/B.java" to 12. Keys that fail to parse, such as ones
     * without a separator, are logged and left in the old store. A repeated URL text keeps the
     * last id seen.
     */
    private Map<String, Integer> _loadUrls() {
      Map<String, Integer> urls = new HashMap<String, Integer>();

      Iterator<String> i = _oldUrls.getKeyIterator();
      if (i == null) {
        return urls;
      }

      while (i.hasNext()) {
        String key = i.next();
        int index = key.lastIndexOf(FIELD_SEPARATOR);

        try {
          URL url = URLFactory.newURL(key.substring(0, index));

          index++;
          Integer urlId = Integer.decode(key.substring(index));
          urls.put(url.toString(), urlId);

          _oldUrls.delRecord(key);
        } catch (Exception e) {
          logger.log(Level.SEVERE, "An error occurred while reading from the local history database.", e);
        }
      }

      return urls;
    }

    /**
     * Each key has the form urlId|nodeId and is split at the first separator. "7|3" maps url id 7
     * to node 3, while "-1|5" adds node 5 to the deleted list. A second node for the same url id
     * overwrites the first.
     */
    private Object[] _loadNodes() {
      Map<Integer, Integer> nodes = new HashMap<Integer, Integer>();
      List<Integer> deletedNodes = new ArrayList<Integer>();

      Iterator<String> i = _oldNodes.getKeyIterator();
      if (i == null) {
        // Element 0 is the url-id-to-node-id map and element 1 the list of deleted node ids;
        // callers cast them back.
        return new Object[]{nodes, deletedNodes};
      }

      while (i.hasNext()) {
        String key = i.next();
        int index = key.indexOf(FIELD_SEPARATOR);

        try {
          Integer urlId = Integer.decode(key.substring(0, index));
          index++;
          Integer nodeId = Integer.decode(key.substring(index));
          if (urlId.intValue() != DELETION_URL_ID) {
            nodes.put(urlId, nodeId);
          } else {
            deletedNodes.add(nodeId);
          }

          _oldNodes.delRecord(key);
        } catch (Exception e) {
          logger.log(Level.SEVERE, "An error occurred while reading from the local history database.", e);
        }
      }

      return new Object[]{nodes, deletedNodes};
    }

    /**
     * Linear reverse lookup by id over the map's values; null when no entry has this id. urlId
     * must not be null.
     */
    private URL fetchURL(Map<String, Integer> urls, Integer urlId) {
      for (Map.Entry<String, Integer> entry : urls.entrySet()) {
        if (urlId.equals(entry.getValue())) {
          return URLFactory.newURL(entry.getKey());
        }
      }

      return null;
    }

    /**
     * Two reverse lookups: it finds the url id whose value is the given node id, then turns that
     * url id into a URL. For example, nodes {7=3} and urls {"file:/x"=7} give node 3 the URL
     * file:/x.
     */
    private URL fetchNodeUrl(Map<String, Integer> urls, Map<Integer, Integer> nodes, Integer nodeUrlId) {
      for (Map.Entry<Integer, Integer> entry : nodes.entrySet()) {
        if (nodeUrlId.equals(entry.getValue())) {
          return fetchURL(urls, entry.getKey());
        }
      }

      return null;
    }

    private String fetchComment(Date timestamp) {
      // Takes only the first key the iterator yields for the timestamp's millisecond text and
      // returns what follows its first separator, e.g. "1200|first draft" gives "first draft".
      Iterator<String> i = _oldComments.getKeyIterator("" + timestamp.getTime()); //NON-NLS
      if (i == null || !i.hasNext()) {
        return null;
      }

      String key = i.next();
      int index = key.indexOf(FIELD_SEPARATOR);
      index++;

      return key.substring(index);
    }

    /**
     * Compares textual forms; a null URL a differs from every b, which must be non-null.
     */
    private boolean urlsAreNotEqual(URL a, URL b) {
      return (a == null) || !a.toString().equals(b.toString());
    }
  }
 }
