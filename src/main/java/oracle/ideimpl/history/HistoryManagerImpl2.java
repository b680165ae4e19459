package oracle.ideimpl.history;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.config.IdeSettings;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.history.Historian;
import oracle.ide.history.HistoryContext;
import oracle.ide.history.HistoryManager;
import oracle.ide.history.HistoryPersistenceException;
import oracle.ide.history.LocalState;
import oracle.ide.model.Attributes;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Observer;
import oracle.ide.model.Recognizer;
import oracle.ide.model.TextNode;
import oracle.ide.model.TextNodeHistorian;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.persistence.NameSpace;
import oracle.ideimpl.model.RecognizerClassForURLClosure;
import oracle.ideimpl.resource.IdeImplArb;
import oracle.javatools.assembly.AssemblyException;
import oracle.javatools.assembly.IntArrayFactory;
import oracle.javatools.dialogs.MessageDialog;

/**
 * An alternate implementation of a Local History manager.
 * 
 */
public final class HistoryManagerImpl2 extends HistoryManager implements Observer
{
    public static HistoryManager getInstance()
    {
        return HistoryManager.getHistoryManager();
    }

    /**
     * Create a new instance for use by the private implementation of {@link HistoryManager#getHistoryManager}.
     */
    public HistoryManagerImpl2()
    {
        _nodeNameSpace = NameSpace.getNameSpace(NS_NODES, NodeInfo.SECONDARY_KEY_PROVIDER);
        _stateNameSpace = NameSpace.getNameSpace(NS_STATES);
        // Both name spaces flush to disk on their own using the value 1500. The IdManager uses the
        // same setting for its name space.
        _nodeNameSpace.setAutoFlush(1500);
        _stateNameSpace.setAutoFlush(1500);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    public boolean hasLocalHistory(URL nodeUrl)
    {
        // Reject URLs that Local History doesn't support.
        if(!isSupported(nodeUrl))
            return false;
        
        if(!sanityCheck())
            return false;
        
        try
        {
            // An initial state is captured first, so a file never recorded, or changed outside the
            // IDE, shows history as soon as anyone asks.
            persistInitialState(new URL[] { nodeUrl });
        }
        catch (HistoryPersistenceException e)
        {
            logger.log(Level.WARNING, "An error occurred while fetching local history.", e);
        }
        
        // Check for states belonging to the node.
        NodeInfo node = findNode(nodeUrl, false);
        if(node != null)
        {
            Iterator i = _stateNameSpace.getKeyIterator(LocalStateImpl2.asKey(node.getNodeId()));
            // A null iterator from the name space means there are no states.
            return ((i != null) && (i.hasNext()));
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    public LocalState[] getLocalHistory(URL nodeUrl)
    {
        // Reject URLs that Local History doesn't support.
        if(!isSupported(nodeUrl))
            return EMPTY_STATE_ARRAY;
        
        if(!sanityCheck())
            return EMPTY_STATE_ARRAY;
        
        // Persist an initial state whenever the revision history for a node is requested.
        try
        {
            persistInitialState(new URL[] { nodeUrl });
        }
        catch (HistoryPersistenceException e)
        {
            logger.log(Level.WARNING, "An error occurred while fetching local history.", e);
        }

        NodeInfo node = findNode(nodeUrl);
        if(node == null)
            return EMPTY_STATE_ARRAY;

        List<LocalState> states = findStatesByNodeId(node.getNodeId());
        if(states.isEmpty())
            return EMPTY_STATE_ARRAY;

        LocalState[] result = new LocalState[states.size()];
        states.toArray(result);
        // States are sorted by their natural order as defined by LocalState.
        Arrays.sort(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public LocalState[] getLocalHistory(Object oNodeId)
    {
        if(!sanityCheck())
            return EMPTY_STATE_ARRAY;
        
        // Node ids are always Integers. Any other key yields an empty result instead of an
        // exception.
        if(!(oNodeId instanceof Integer))
            return EMPTY_STATE_ARRAY;
        
        Integer nodeId = (Integer)oNodeId;
        List<LocalState> states = findStatesByNodeId(nodeId);
        if(states.isEmpty())
            return EMPTY_STATE_ARRAY;
        
        LocalState[] result = new LocalState[states.size()];
        states.toArray(result);
        Arrays.sort(result);
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public LocalState getLastState(Object oNodeId)
    {
        if(!sanityCheck())
            return null;
        
        if(!(oNodeId instanceof Integer))
            return null;
        
        Integer nodeId = (Integer)oNodeId;

        Iterator<String> i = newestFirst(_stateNameSpace.getKeyIterator(LocalStateImpl2.asKey(nodeId)));
        // This assumes the node has at least one state record and an active node record. next() on
        // an empty iterator, or a null node, will throw.
        LocalStateImpl2 candidate = LocalStateImpl2.assemble(_stateNameSpace.getRecord(i.next()));
        
        // Ensure that the node's current URL is the correct one by cross-checking
        // with the most recent NodeInfo record.
        NodeInfo node = findActiveNode(nodeId);
        candidate.setNodeUrl(node.getNodeURL());
        
        return candidate;
    }
    
    /**
     * Returns the ids of deleted nodes whose most recent state is located beneath baseUrl.
     */
    public Object[] getDeletions(URL baseUrl)
    {
        if(!sanityCheck())
            return EMPTY_DELETIONS_ARRAY;
        
        // Iterate over the nodes that have been marked deleted.
        List<NodeInfo> deletedNodeList = findDeletedNodes();
        List<Integer> deletions = new ArrayList<Integer>();
        for(NodeInfo node : deletedNodeList)
        {
            try
            {
                // Find where this node is located in the states namespace by looking for a record keyed by nodeId.
                Iterator<String> states = newestFirst(_stateNameSpace.getKeyIterator(LocalStateImpl2.asKey(node.getNodeId())));
                if(states != null)
                {
                    // Find the most recently updated LocalState having the same NodeId. We'll test if its
                    // StateUrl lies beneath baseUrl.
                    LocalState candidate = LocalStateImpl2.assemble(_stateNameSpace.getRecord(states.next()));
                    
                    // Only report deletions whose state lives inside baseUrl, each node once, and
                    // none that lives on under another URL.
                    if(URLFileSystem.isBaseURLFor(baseUrl, candidate.getStateURL()) && !deletions.contains(node.getNodeId())
                       && findActiveNode(node.getNodeId()).isDeleted())
                        deletions.add(node.getNodeId());
                }
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, "An error occurred while fetching local history.", e);
            }
        }
        
        Object[] array = new Object[deletions.size()];
        deletions.toArray(array);
        return array;
    }
    
    /**
     * {@inheritDoc}
     */
    public void persistInitialState(URL[] baseUrls) throws HistoryPersistenceException
    {
        if(!areSupported(baseUrls))
            return;

        if(!sanityCheck())
            return;

        if((baseUrls == null) || (baseUrls.length == 0))
            return;
        
        Date initialTimestamp = null;
        
        for(int i = 0; i < baseUrls.length; i++)
        {
            URL objUrl = baseUrls[i];
            
            Historian historian = null;
            Node filenode = null;
            // Directories are skipped because no Historian is looked up for them, so they never
            // get state records.
            if(!URLFileSystem.isDirectory(objUrl)) // directories don't have historians.
            {
                try
                {
                    filenode = NodeFactory.findOrCreate(objUrl);
                }
                catch(Exception ex)
                {
                    throw new HistoryPersistenceException(ex);
                }
                historian = (filenode != null) ? getHistorian(filenode.getClass()) : null;
            }
            
            if(historian != null)
            {
                // Does this file have any LocalState records?
                NodeInfo node = findNode(objUrl, true);
                
                boolean copyFile = false;
                // findNode with true creates a node record and a new id when none exists, so node
                // is non-null here unless IdManager gives no id.
                Iterator<String> stateRecords = newestFirst(_stateNameSpace.getKeyIterator(LocalStateImpl2.asKey(node.getNodeId())));
                if((stateRecords != null) && stateRecords.hasNext())
                {
                    // There are records.
                    LocalState mostRecent = findState(stateRecords.next());
                    
                    // If the baseUrl's timestamp is more recent than the most recent LocalState record...
                    // we know that it has been externally modified since Local History was last used on it.
                    // We must persist this external modification.
                    copyFile = URLFileSystem.lastModified(objUrl) > mostRecent.getDate().getTime();
                }
                else
                {
                    // There are no records at all so we'll need to just completely copy the file over.
                    copyFile = true;
                }
                
                if(copyFile)
                {
                    if(URLFileSystem.exists(objUrl))
                    {
                        // Copy the file to the repository
                        initialTimestamp = (initialTimestamp == null) ? new Date(System.currentTimeMillis()) : initialTimestamp;
                        LocalStateImpl2 state = new LocalStateImpl2(node.getNodeId(), initialTimestamp, objUrl,
                                objUrl, IdeImplArb.getString(73));
                        
                        // Write the contents of the file being copied to the state's initial resting place. Give it the
                        // same age as the current state record.
                        URL dataUrl = state.createDataURL();
                        try
                        {
                            historian.copy(objUrl, dataUrl);
                        }
                        catch (Exception e)
                        {
                            logger.log(Level.WARNING, "An error occurred while saving history data.", e);
                        }
                        
                        // Only save the state if the copy operation was successful.
                        if((dataUrl != null) && URLFileSystem.exists(dataUrl))
                        {
                            // The data file's modification time is set to the state's timestamp so
                            // that later comparisons against the file system line up with the
                            // record.
                            URLFileSystem.setLastModified(dataUrl, initialTimestamp.getTime());
                            saveState(state);
                            
                            // This node needs to continue to observe its URL.
                            if(filenode != null)
                                filenode.attach(this);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void persist(URL[] urls, String action) throws HistoryPersistenceException
    {
        if(!areSupported(urls))
            return;
        
        if(!sanityCheck())
            return;
        
        if((urls == null) || (urls.length == 0))
            return;

        Date timestamp = null;
        
        for(int i = 0; i < urls.length; i++)
        {
            URL objUrl = urls[i];
            
            Historian historian = null;
            Node filenode = null;
            if(!URLFileSystem.isDirectory(objUrl)) // directories don't have historians.
            {
                try
                {
                    filenode = NodeFactory.findOrCreate(objUrl);
                }
                catch(Exception ex)
                {
                    throw new HistoryPersistenceException(ex);
                }
                historian = (filenode != null) ? getHistorian(filenode.getClass()) : null;
            }

            if(historian != null)
            {
                NodeInfo node = findNode(objUrl, true);
                
                // Create a state to store its data in.
                timestamp = (timestamp == null) ? new Date(System.currentTimeMillis()) : timestamp;
                LocalStateImpl2 state = new LocalStateImpl2(node.getNodeId(), timestamp, objUrl, objUrl, action);
                URL dataUrl = state.createDataURL();
                
                // Copy the contents of the file to the data URL.
                try
                {
                    // Asks the historian to copy or save its contents out to the unique URL dataUrl.
                    historian.recordContents(objUrl, dataUrl);
                    URLFileSystem.setLastModified(dataUrl, timestamp.getTime());

                    saveState(state);

                    // This node needs to continue to observe its URL.
                    if(filenode != null)
                        filenode.attach(this);
                }
                catch (Exception e)
                {
                    // A failure here aborts the rest of the batch. States already saved for
                    // earlier URLs in the array are kept.
                    throw new HistoryPersistenceException(e);
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void restore(LocalState[] states, Context ctx) throws HistoryPersistenceException
    {
        if(!sanityCheck())
            return;

        for(int i = 0; i < states.length; i++)
        {
            LocalState state = states[i];
            URL nodeUrl = state.getNodeURL();
            URL stateUrl = state.getStateURL();
            NodeInfo stateNode = findNode(stateUrl);
            try
            {
                Node fileNode = NodeFactory.find(stateUrl);
                // A deleted node is restored by copying its data back over the file. A live node
                // is restored through a command loaded from the local history extension.
                if(stateNode.isDeleted())
                {
                    if(fileNode != null)
                    {
                        MessageDialog.information(Ide.getMainWindow(), IdeImplArb.format(75, URLFileSystem.getPlatformPathName(stateUrl)), IdeImplArb.getString(76), null);
                    }
                    else
                    {
                        // When the target file already exists, the user must confirm before it is
                        // overwritten.
                        if(!URLFileSystem.exists(stateUrl) || MessageDialog.confirm(Ide.getMainWindow(),
                                IdeImplArb.format(78,
                                                  URLFileSystem.getPlatformPathName(stateUrl)),
                                IdeImplArb.getString(76),
                                null))
                        {
                            // Copy the contents of the document over.
                            URLFileSystem.copy(state.getDataURL(), stateUrl);
                            
                            // Find the active node for this node id.
                            NodeInfo nodeActive = findActiveNode(stateNode.getNodeId());
                            
                            // Update the database.
                            
                            // 1) Mark the active node deleted if it isn't the restored node.
                            if((nodeActive != null) && !nodeActive.equals(stateNode))
                            {
                                nodeActive.setDeleted(true);
                                saveNode(nodeActive);
                            }
                            
                            // 2) Update the restored node so that it has been marked active.
                            stateNode.setDeleted(false);
                            saveNode(stateNode);
                            
                            // Force the restored file into the IDE.
                            fileNode = NodeFactory.findOrCreate(stateUrl);
                        }
                    }
                } 
                else if(!URLFileSystem.equals(nodeUrl, stateUrl))
                {
                    // Invoke the rename restore command because the node URL that needs to be
                    // replaced is at a different location than the state that represents its contents.
                    // Gain access to the Command Class.
                    Context newCtx = new Context(ctx);
                    fileNode = NodeFactory.findOrCreate(nodeUrl);
                    newCtx.setNode(fileNode);
                    HistoryContext.setLocalState(newCtx, state);
                    // The command class lives in a separate extension, so it is loaded through
                    // that extension's class loader by name rather than referenced directly.
                    MetaClass mClass = new MetaClass(ExtensionRegistry.getExtensionRegistry().getClassLoader(HistoryConstants.EXTENSION_ID),
                                                     HistoryConstants.RESTORE_HISTORY_RENAME_CMD);
                    // Construct command in module where it's declared and invoke it.
                    Command cmd = CommandProcessor.createCommandFromMeta(mClass, newCtx);
                    if(cmd != null)
                        CommandProcessor.getInstance().invoke(cmd);
                 }
                 else
                 {
                    // Invoke the restore command because the node URL that needs to be
                    // replaced is at the same location as the state that represents its contents.
                    // Gain access to the Command Class.
                    Context newCtx = new Context(ctx);
                    // Use the cached node for the state URL, or create one if it isn't loaded.
                    fileNode = (fileNode != null) ? fileNode : NodeFactory.findOrCreate(stateUrl);
                    newCtx.setNode(fileNode);
                    HistoryContext.setLocalState(newCtx, state);
                    MetaClass mClass = new MetaClass(ExtensionRegistry.getExtensionRegistry().getClassLoader(HistoryConstants.EXTENSION_ID),
                                                     HistoryConstants.RESTORE_HISTORY_CMD);
                    // Construct command in module where it's declared and invoke it.
                    Command cmd = CommandProcessor.createCommandFromMeta(mClass, newCtx);
                    if(cmd != null)
                        CommandProcessor.getInstance().invoke(cmd);
                }
            }
            catch(Exception ex)
            {
                // Try to recover from an error by informing the user something has gone wrong.
                MessageDialog.information(Ide.getMainWindow(),
                        IdeImplArb.format(77,
                        new String[] { URLFileSystem.getPlatformPathName(stateUrl) }),
                        IdeImplArb.getString(76), 
                        null);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void clear(URL[] deleteUrls)
    {
        if(!sanityCheck())
            return;

        Set<Integer> nodeIdsToCheck = new HashSet<Integer>();
        //delete local urls
        for(URL localUrl : deleteUrls)
        {
            // Find the node record that matches the deleteUrl.
            NodeInfo node = findNode(localUrl);
            if(node != null)
            {
                // Remove the node record.
                deleteNode(node);
                
                // Remove the states of this node that were recorded for the URL being cleared.
                List<LocalState> states = findStatesByNodeIdAndStateUrl(node.getNodeId(), localUrl);
                for(LocalState state : states)
                {
                    URL dataUrl = state.getDataURL();

                    // Remove the state's data file from the file system.
                    if(URLFileSystem.exists(dataUrl) && !URLFileSystem.delete(dataUrl)) {
                        Exception e = new Exception("ERROR: History Manager couldn't successfully delete " + dataUrl.getPath());
                        e.printStackTrace();
                    }
                    deleteState((LocalStateImpl2) state);
                }
                // The ids are gathered so each history directory is checked once after all of its
                // states are gone.
                if(!nodeIdsToCheck.contains(node.getNodeId())) {
                    nodeIdsToCheck.add(node.getNodeId());
                }
            }
        }

        //Now remove the empty nodeID directories and free the IDs.

        for(Integer nodeId : nodeIdsToCheck)
        {
            URL dirURL = URLFactory.newDirURL(HISTORY_DIR + nodeId);
            if(URLFileSystem.exists(dirURL) && URLFileSystem.list(dirURL).length == 0) {
                URLFileSystem.delete(dirURL);
            }

            //free the nodeId once no data is left: states under the node's other URLs still use it
            if(!URLFileSystem.exists(dirURL))
                IdManager.freeId(nodeId);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void update(Object obj, UpdateMessage uMessage)
    {
        // Keep track if any changes need to be made to the state name space for the URL in question.
        int whatHappened = ((uMessage != null) ? uMessage.getMessageID() : -1);
        // A node that becomes cached again is watched only if history already has a record for its
        // URL. Unknown nodes are not attached.
        if(whatHappened == NodeFactory.NODE_CACHED) // a node that was not being observed is now.
        {
            // Make sure its url is being managed.
            Node node = (Node) obj;
            if(findNode(node.getURL(), false) != null)
                node.attach(this); // we found out this URL is still being used by some state.
        }
        else if(whatHappened == NodeFactory.NODE_UNCACHED)
        {
            Node node = (Node) obj;
            URL oldUrl = node.getURL();
            // A node leaving the cache is no longer watched, and its URL's record is marked
            // deleted rather than removed, so its history can still be restored.
            node.detach(this);
            
            // Mark the node record for this URL as deleted.
            updateNode(oldUrl, null);
        }
        else if(whatHappened == UpdateMessage.OBJECT_RENAMED)
        {
            URL myUrl = ((Node) obj).getURL();
            URL newUrl = null;
            URL renamedNodeUrl = null;
            if(!uMessage.getAddObjects().isEmpty())
            {
                // Located the new URL that matches the old URL.
                Object oNew = uMessage.getAddObjects().get(0);

                if(oNew instanceof Node) {
                    newUrl = ((Node) oNew).getURL();
                }
                else if(oNew instanceof URL) {
                    newUrl = (URL) oNew;
                }
            }

            if(!uMessage.getModifyObjects().isEmpty())
            {
                // Located the modified URL.
                Object oNew = uMessage.getModifyObjects().get(0);

                if(oNew instanceof Node) {
                    renamedNodeUrl = ((Node) oNew).getURL();
                }
                else if(oNew instanceof URL) {
                    renamedNodeUrl = (URL) oNew;
                }
            }

            // Move the node record from the old URL to the new one.
            if((renamedNodeUrl != null) && !URLFileSystem.equals(renamedNodeUrl, myUrl))
                updateNode(renamedNodeUrl, myUrl);
            else if((renamedNodeUrl != null) && !URLFileSystem.equals(renamedNodeUrl, newUrl))
                updateNode(renamedNodeUrl, newUrl);
            else if((newUrl != null) && !URLFileSystem.equals(myUrl, newUrl))
                updateNode(myUrl, newUrl);
        }
    }

    /**
     * Allows the activation or de-activation of this Local History Manager.
     * 
     * @param opts The HistoryOptions to configuring this instance.
     */
    synchronized void optionsChanged(HistoryOptions opts)
    {
        // A null opts leaves the active flag as it was but still re-checks the pruning limits.
        _active = ((opts != null) ? opts.isEnabled() : _active);

        // If the limits have become stricter, the history must be pruned again
        // on the next access.
        Date time = _timestamp();
        int maxRevisions = _maxRevisions();
        // A pass is needed again when fewer revisions are allowed, when no pass has run yet, or
        // when the age cutoff moved later. A later cutoff means a shorter lifespan, so states kept
        // before may now be too old.
        if((maxRevisions < _lastPrunedRevisions) || (_lastPrunedTimestamp == null) || time.after(_lastPrunedTimestamp))
            _alreadyPruned = false;
    }
    
    /**
     * Activates this instance for testing.
     */
    public synchronized void enableTesting()
    {
        _active = true;
        _testingEnabled = true;
    }

    /**
     * Deactivates this instance after testing.
     */
    public synchronized void disableTesting()
    {
        _active = false;
        _testingEnabled = false;
    }
    
    /**
     * Sets the migrator used to migrate historical data.
     *
     * @param migrator The strategy for performing the migration.
     */
    void setHistoryMigrator(HistoryMigrator migrator)
    {
        _historyMigrator = migrator;
    }

    /**
     * Before we test to query to determine if the manager is active,
     * we do two things. The first is to check if there's any history to be migrated
     * from the 1st implementation to the 2nd implementation (happens only once). The second performs
     * a pruning of history that is stored (runs once for this instance).
     *
     * @return true Whether or not processing should continue.
     */
    private final boolean sanityCheck()
    {
        // Migration and pruning run only while the manager is active, and each runs at most once
        // per instance, guarded by its own flag.
        if(!_active)
            return false;
        
        // Perform a conversion of any historical data migrated from the earlier implementation.
        migrateHistoryIfNeeded();
        
        // Prune the state manager database. This is a "best-effort" operation.
        pruneHistory();
        return true;
    }

    /**
     * Prunes the number of records in the state name space. It begins at the most recent
     * state and continues to the end of the states. It is a single pass and only keeps
     * the state counts per node.
     */
    private synchronized void pruneHistory()
    {
        if(_alreadyPruned)
            return;

        // Iterate over all the states underneath a node until the pruning limit has been reached.
        // Continue up to the end of the states.
        Iterator<String> i = newestFirst(_stateNameSpace.getKeyIterator());
        if((i == null) || !i.hasNext())
        {
            _alreadyPruned = true;
            return;
        }

        Map<Integer, Integer> count = new HashMap<Integer, Integer>();

        // Iterate over the states and delete the ones.
        //   If they extend past the timestamp;
        //   OR
        //   If they exceed the revisions yet to be seen for a node;
        //       Remove the state record from the state manager;
        //       Remove the physical data URL;
        //       Add the state to the set of states whose node directories need to be checked;
        // If they are within the rules, keep track of the count seen.

        Map<String, LocalState> nodeUrlsToCheck = new HashMap<String, LocalState>();

        Date timestamp = _timestamp();
        int maxRevisions = _maxRevisions();
        while(i.hasNext())
        {
            String skey = i.next();
            LocalState current = null;
            Integer iCurrent = 0;
            boolean removeState = false;
            try
            {
                current = LocalStateImpl2.assemble(_stateNameSpace.getRecord(skey));
                // A state older than the cutoff is removed without touching the node's count, so
                // it never uses up one of the kept revisions.
                if(timestamp.after(current.getDate()))
                {
                    removeState = true;
                }
                else
                {
                    Integer value = count.get(current.getNodeId());
                    iCurrent = (value != null) ? value.intValue() : 0;
                    // States come newest first from newestFirst, so a node keeps its
                    // first maxRevisions states and every older one is removed. With maxRevisions
                    // 3, the fourth state seen for that node is deleted.
                    if(++iCurrent > maxRevisions)
                        removeState = true;
                }

                if(removeState)
                {
                    _stateNameSpace.delRecord(skey);
                    URL url = current.getDataURL();
                    if(URLFileSystem.exists(url) && !URLFileSystem.delete(url)) {
                        Exception e = new Exception("ERROR: History Manager couldn't successfully delete " + url.getPath());
                        e.printStackTrace();
                    }

                    // Keyed by state URL, so each location is checked once for an empty directory
                    // after the loop, however many of its states were removed.
                    nodeUrlsToCheck.put(current.getStateURL().toString(), current);
                }
                else
                {
                    // The count grows only for kept states. A removed state is never counted, so
                    // it cannot push a later state past the limit.
                    count.put((Integer) current.getNodeId(), iCurrent);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Delete the node records collected in the above loop.
        for(LocalState currentState : nodeUrlsToCheck.values())
        {
            //now delete url node manually from  nodeID directory (if empty) and free the ID.
            URL dirURL = URLFactory.newDirURL(HISTORY_DIR + currentState.getNodeId());
            // The directory and node record go only once the node's history directory is empty. A
            // node that still has kept data files, or a record under another URL, keeps its id.
            if(URLFileSystem.exists(dirURL) && URLFileSystem.list(dirURL).length == 0) {
                if(!URLFileSystem.delete(dirURL)) {
                    Exception e = new Exception("ERROR: History Manager couldn't successfully delete " + dirURL);
                    e.printStackTrace();
                }
                try {
                    _nodeNameSpace.delRecord(NodeInfo.asKey(currentState.getStateURL()));
                    if(findActiveNode((Integer) currentState.getNodeId()) == null)
                        IdManager.freeId((Integer) currentState.getNodeId());
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        // These limits are recorded so optionsChanged can tell whether new options are stricter
        // and a fresh pruning pass is needed.
        _lastPrunedTimestamp = timestamp;
        _lastPrunedRevisions = maxRevisions;
        _alreadyPruned = true;
    }

    /**
     * Call the history migrator to migrate any existing data to the current unique identification scheme.
     * 
     */
    private synchronized void migrateHistoryIfNeeded()
    {
        // We should never run this code block more than once in the life of this Local History implementation.
        if(_alreadyMigrated)
            return;
        
        if((_historyMigrator != null) && !_historyMigrator.hasRun())
        {
            _historyMigrator.migrateHistory(_nodeNameSpace, _stateNameSpace, IdManager.getInstance()._idsNameSpace);
        }
        _alreadyMigrated = true;
    }

    /**
     * A batch counts as supported if any URL in it is, so the loops that follow still receive
     * unsupported URLs. A null array throws here before the later null checks can run.
     */
    private boolean areSupported(URL[] urls)
    {
        for(URL url : urls)
        {
            if(isSupported(url))
                return true;
        }
        return false;
    }
    
    private boolean isSupported(URL url)
    {
        // Always return true if tests request support.
        if(_testingEnabled)
            return true;
        
        // Files under the system temporary directory are excluded, so scratch files get no
        // history. Test mode turns this check off.
        return ((_tmpDir == null) || !URLFileSystem.isBaseURLFor(_tmpDir, url));
    }
    
    public final MetaClass<? extends Historian> getHistorianNonLoading(final Class nodeCls)
    {
        processHistorians();
        
        synchronized(_nodeClassToHistorianClass)
        {
            for (final Map.Entry<MetaClass<? extends Node>, MetaClass<? extends Historian>> entry : _nodeClassToHistorianClass.entrySet())
            {
                // Matching is by exact class name, with no check for subclasses, so each node
                // class needs its own registration.
                if (entry.getKey().getClassName().equals(nodeCls.getName()))
                {
                    return entry.getValue();
                }
            }
            return null;
        }
    }
    
    @Deprecated
    public final void registerHistorian(final Class historianCls, final Class objCls)
    {
        this.registerHistorian(new MetaClass(historianCls.getClassLoader(), historianCls.getName()), new MetaClass(objCls.getClassLoader(), objCls.getName()));
    }
    
    public final void registerHistorian(final MetaClass<? extends Historian> historianCls, final MetaClass<? extends Node> objCls)
    {
        final HistorianRegistration registration = new HistorianRegistration();
        registration.setHistorianClass(historianCls);
        registration.setNodeClass(objCls);
        HistorianRegistrations.register(registration);
    }
    
    @Override
    public final boolean isHistoried(final Element element)
    {
        if (!(element instanceof Locatable))
        {
            return false;
        }
        final Attributes elementAttributes = element.getAttributes();
        if (elementAttributes != null && elementAttributes.isSet(ElementAttributes.NON_HISTORIED))
        {
            return false;
        }
        return this.isHistoried(((Locatable)element).getURL());
    }
    
    public final boolean isHistoried(final URL url)
    {
        if (url == null)
        {
            return false;
        }
        final HistoryOptions options = HistoryOptions.getInstance(Preferences.getPreferences());
        if (options != null && !options.isEnabled())
        {
            return false;
        }
        if (url.getProtocol() != null && !url.getProtocol().equals("file"))
        {
            return false;
        }
        if (URLFileSystem.isDirectory(url))
        {
            return false;
        }
        final Class cls = Recognizer.recognizeURL(url);
        if (cls == null)
        {
            return false;
        }
        return this.getHistorianNonLoading(cls) != null;
    }
    
    private final void lazyRegistration(final HistorianRegistration registration)
    {
        if (registration.getHistorianClass() == null)
        {
            throw new IllegalArgumentException("Historian class cannot be null");
        }
        if (registration.getNodeClass() == null)
        {
            throw new IllegalArgumentException("Node class cannot be null");
        }
        // Each node class is registered once. The first historian registered for a node class
        // wins, and later registrations for it are ignored.
        if (_nodeClassToHistorianClass.containsKey(registration.getNodeClass()))
        {
            return;
        }
        if (_nodeClassToHistorianClass.put(registration.getNodeClass(), registration.getHistorianClass()) != null)
        {
            return;
        }
        // The manager observes every node of the registered class, which is how update() receives
        // cache and rename events.
        NodeFactory.attach(this, registration.getNodeClass().getClassName());
        // Registering for TextNode also registers TextNodeHistorian for each recognized subclass
        // of TextNode, because lookups match the exact class name only.
        if (registration.getNodeClass().getClassName().equals(TextNode.class.getName()))
        {
            final RecognizerClassForURLClosure closure = new RecognizerClassForURLClosure()
            {
                @Override
                protected void runImpl(final Class<? extends Node> cls)
                {
                    if (!TextNode.class.isAssignableFrom(cls))
                    {
                        return;
                    }
                    final HistorianRegistration registration = new HistorianRegistration();
                    registration.setHistorianClass(new MetaClass(TextNodeHistorian.class.getClassLoader(), TextNodeHistorian.class.getName()));
                    registration.setNodeClass(new MetaClass(cls.getClassLoader(), cls.getName()));
                    HistoryManagerImpl2.this.lazyRegistration(registration);
                }
            };
            closure.run();
        }
    }
    
    public static class IdManager
    {
        static final String FREE_IDS_KEY = "LocalHistory2:IdManager:FREE_IDS";
        static final String MAX_ID_KEY = "LocalHistory2:IdManager:MAX_ID";
        private static final String NS_IDS = "LocalHistory2:IdManager:Ids";
        private NameSpace _idsNameSpace;
        private final Map _idMap = new HashMap();
        private static IdManager ID_MANAGER_INSTANCE = new IdManager();

        private IdManager()
        {
            try
            {
                this._idsNameSpace = NameSpace.getNameSpace(NS_IDS);
                this._idsNameSpace.setAutoFlush(1500L);
            }
            catch (Exception ex)
            {
                logger.log(Level.SEVERE, "IdManager " + ex.getMessage());
            }
        }

        static IdManager getInstance()
        {
            return ID_MANAGER_INSTANCE;
        }

        public static Integer getNextId()
        {
            return getInstance()._getNextId();
        }

        public static void freeId(Integer id)
        {
            getInstance()._freeId(id);
        }

        private synchronized Integer _getNextId()
        {
            loadIdMap();
            Integer id = null;
            LinkedList<Integer> freeIds = (LinkedList)this._idMap.get(FREE_IDS_KEY);
            // Freed ids are reused lowest first, because _freeId keeps the list sorted. A new id
            // is taken as max + 1 only when none are free.
            if (freeIds.size() > 0)
            {
                id = freeIds.removeFirst();
                storeFreeIds();
            }
            else
            {
                Integer max = (Integer)this._idMap.get(MAX_ID_KEY);
                id = Integer.valueOf(max.intValue() + 1);

                this._idMap.put(MAX_ID_KEY, id);

                // The new maximum is written before the id is returned, so a restart never hands
                // out the same id twice.
                this._idsNameSpace.putRecord(MAX_ID_KEY, intToBytes(id.intValue(), null, 0));
            }

            return id;
        }

        private synchronized void _freeId(Integer id)
        {
            loadIdMap();

            LinkedList<Integer> freeIds = (LinkedList)this._idMap.get(FREE_IDS_KEY);
            // Duplicate frees are ignored, so an id can appear in the free list only once.
            if (freeIds.contains(id))
                return;

            freeIds.add(id);
            Collections.sort(freeIds);

            storeFreeIds();
        }

        private synchronized void loadIdMap()
        {
            // The map is filled once. A non-empty map means the free list and maximum are already
            // loaded, both starting from an empty list and 0.
            if (!this._idMap.isEmpty())
                return;

            LinkedList<Integer> freeIds = new LinkedList<Integer>();
            this._idMap.put(FREE_IDS_KEY, freeIds);
            this._idMap.put(MAX_ID_KEY, Integer.valueOf(0));
            byte[] data = this._idsNameSpace.getRecord(FREE_IDS_KEY);
            int[] intArray = null;
            if ((data != null) && (data.length > 0))
                try
                {
                    intArray = (int[])IntArrayFactory.INT_ARRAY_FACTORY.assemble(data);
                    for (int i = 0; i < intArray.length; i++)
                        freeIds.add(Integer.valueOf(intArray[i]));
                }
                catch (AssemblyException e)
                {
                    logger.log(Level.SEVERE, "An error occurred while reading from the local history database.", e);
                }
            data = this._idsNameSpace.getRecord(MAX_ID_KEY);
            if ((data != null) && (data.length > 0))
                this._idMap.put(MAX_ID_KEY, Integer.valueOf(bytesToInt(data, 0)));
        }

        private synchronized void storeFreeIds()
        {
            loadIdMap();

            List<Integer> freeIds = (List)this._idMap.get(FREE_IDS_KEY);

            int[] ids = new int[freeIds.size()];
            int size = freeIds.size();
            for (int i = 0; i < size; i++)
            {
                ids[i] = freeIds.get(i).intValue();
            }
            try
            {
                this._idsNameSpace.putRecord(FREE_IDS_KEY, IntArrayFactory.INT_ARRAY_FACTORY.disassemble(ids));
            }
            catch (AssemblyException e)
            {
                logger.log(Level.SEVERE, "An error occurred while reading from the local history database.", e);
            }
        }

        static final int bytesToInt(byte[] b, int offset)
        {
            // This decodes a big-endian int. The top byte keeps its sign, which sets the sign of
            // the result, while the lower bytes are masked to 0..255. Bytes 00 00 01 02 decode to
            // 258.
            return b[offset] << 24 | (b[(offset + 1)] & 0xFF) << 16 | (b[(offset + 2)] & 0xFF) << 8 | b[(offset + 3)] & 0xFF;
        }

        public static final byte[] intToBytes(int val, byte[] b, int offset)
        {
            if (b == null)
                b = new byte[4];

            // This is the big-endian inverse of bytesToInt: 258 becomes 00 00 01 02. A supplied
            // array needs room for 4 bytes from offset.
            b[offset] = ((byte)(val >> 24));
            b[(offset + 1)] = ((byte)(val >> 16));
            b[(offset + 2)] = ((byte)(val >> 8));
            b[(offset + 3)] = ((byte)val);

            return b;
        }
    }

    private static final String NS_STATES = "LocalHistory2:States";
    private static final String NS_NODES  = "LocalHistory2:Nodes";

    private Map<MetaClass<? extends Node>, MetaClass<? extends Historian>> _nodeClassToHistorianClass;
    private Map<Class<? extends Historian>, Historian> _historianClassToHistorian;

    private static final LocalState[] EMPTY_STATE_ARRAY = new LocalState[0];
    private static final Object[] EMPTY_DELETIONS_ARRAY = new LocalState[0];

    static final String HISTORY_DIRNAME = ".history";
    static final String HISTORY_DIR;

    private boolean _active;
    private boolean _alreadyMigrated;
    private boolean _alreadyPruned;
    private boolean _testingEnabled;

    private static URL _tmpDir = null;

    private Date _lastPrunedTimestamp;
    /**
     * Starts at MAX_VALUE so that any finite revision limit counts as stricter before the first
     * prune.
     */
    private int  _lastPrunedRevisions = Integer.MAX_VALUE;

    private NameSpace _nodeNameSpace;
    private NameSpace _stateNameSpace;
    
    private HistoryMigrator _historyMigrator;
    
    private static Logger logger = Logger.getLogger(HistoryManagerImpl2.class.getName());

    /**
     * Files under the temporary directory are not supported by Local History. History data
     * is stored in the IDE's system directory, or the temporary directory if there is none.
     */
    static {
        final String base = System.getProperty("java.io.tmpdir");
        _tmpDir = base != null ? URLFileSystem.canonicalize(URLFactory
               .newFileURL(base)) : null;
        String dir = Ide.getSystemDirectory();
        if (dir == null)
            dir = base;
        // History lives under the IDE system directory, or under the temporary directory when
        // there is none. The path ends with a separator so a node id can be appended directly.
        HISTORY_DIR = dir + File.separator + HISTORY_DIRNAME + File.separator;
    }

    private final Lock _registrationLock = new ReentrantLock();
    
    private final void processHistorians()
    {
        this._registrationLock.lock();
        try
        {
            // The maps are created lazily under the lock. processHistorians runs on every lookup
            // and re-applies all registrations, which is cheap because already registered node
            // classes return early.
            if (_nodeClassToHistorianClass == null)
            {
                _nodeClassToHistorianClass = Collections.synchronizedMap(new HashMap<MetaClass<? extends Node>, MetaClass<? extends Historian>>());
            }
            if (_historianClassToHistorian == null)
            {
                _historianClassToHistorian = Collections.synchronizedMap(new HashMap<Class<? extends Historian>, Historian>());
            }
            for (final HistorianRegistration registration : HistorianRegistrations.getInstance().getRegistrations())
            {
                this.lazyRegistration(registration);
            }
        }
        finally
        {
            this._registrationLock.unlock();
        }
    }
    
    private final Historian getHistorian(final Class nodeCls)
    {
        this.processHistorians();
        
        Historian historian = null;
        if (nodeCls != null)
        {
            final MetaClass<? extends Historian> historianCls = this.getHistorianNonLoading(nodeCls);
            if (historianCls != null)
            {
                try
                {
                    // One Historian instance is cached per historian class and shared by every
                    // node class that maps to it.
                    historian = _historianClassToHistorian.get(historianCls.toClass());
                    if (historian == null)
                    {
                        historian = (Historian) historianCls.newInstance();
                        _historianClassToHistorian.put((Class<? extends Historian>)historianCls.toClass(), historian);
                    }
                }
                catch (Exception e)
                {
                    HistoryManagerImpl2.logger.log(Level.WARNING, "An error occurred while fetching a Historian.", e);
                }
            }
        }
        return historian;
    }
    
    private Date _timestamp()
    {
        final IdeSettings settings = Ide.getSettings();
        final HistoryOptions options = (HistoryOptions)settings.getData("HistoryOptions");
        long time = System.currentTimeMillis();
        if (options != null)
        {
            final int days = options.getLifespan();
            if (days >= 0)
            {
                // The 24L forces long arithmetic, so a large lifespan cannot overflow int. For
                // example, 30 days gives 30 * 86,400,000 = 2,592,000,000 ms, which is more than
                // Integer.MAX_VALUE.
                final long milliseconds = days * 24L * 60L * 60L * 1000L;
                time -= milliseconds;
            }
            else
            {
                // A negative lifespan means no age limit. Long.MIN_VALUE makes
                // timestamp.after(stateDate) false for every state, so nothing is pruned by age.
                time = Long.MIN_VALUE;
            }
        }
        else
        {
          // Without stored options there is no age limit, the same as a negative lifespan.
          time = Long.MIN_VALUE;
        }
        return new Date(time);
    }
    
    private int _maxRevisions()
    {
        final IdeSettings settings = Ide.getSettings();
        final HistoryOptions options = (HistoryOptions)settings.getData("HistoryOptions");
        int maxRevisions = Integer.MAX_VALUE;
        if (options != null)
        {
            maxRevisions = options.getRevisions();
        }
        return maxRevisions;
    }
    
    private void updateNode(URL oldUrl, URL newUrl)
    {
        NodeInfo node = findNode(oldUrl);
        if(newUrl == null) // no longer exists
        {
            if(node != null)
            {
                node.setDeleted(true);
                saveNode(node);
            }
        }
        else
        {
            // If a node already occupies the new URL, mark that node deleted first.
            NodeInfo collision = findNode(newUrl);
            // This recursion always passes a null new URL, so it stops after one level.
            if(collision != null)
                updateNode(newUrl, null);
            if(node != null)
            {
                // The old record is kept, marked deleted, and a new record with the same id is
                // written at the new URL. This leaves a trail of every location the node has held.
                node.setDeleted(true);
                saveNode(node);
                node = new NodeInfo(node.getNodeId(), newUrl);
                saveNode(node);
            }
        }
    }

    private NodeInfo findNode(URL nodeUrl)
    {
        return findNode(nodeUrl, false);
    }

    private NodeInfo findNode(URL nodeUrl, boolean createIfNotPresent)
    {
        NodeInfo node = null;

        byte[] data = _nodeNameSpace.getRecord(NodeInfo.asKey(nodeUrl));
        if((data != null) && (data.length > 0))
        {
            node = NodeInfo.assemble(data);
        }
        else if(createIfNotPresent)
        {
            // Create a new unique ID to associate with a new node.
            Integer id = IdManager.getNextId();
            if(id != null)
            {
                node = new NodeInfo(id, nodeUrl);
                saveNode(node); // adds to the name space
            }
        }

        return node;
    }

    private NodeInfo findActiveNode(Integer nodeId)
    {
        // This looks up node records by the secondary key "nodeId", registered through
        // NodeInfo.SECONDARY_KEY_PROVIDER in the constructor.
        Collection<byte[]> nodes = _nodeNameSpace.getRecords("nodeId", String.valueOf(nodeId));
        if((nodes == null) || nodes.isEmpty())
            return null;
        
        // Now that we have the NodeIds for which the user is interested.
        // Iterate over the set. Pick the first one that is marked as "alive".
        NodeInfo active = null;
        // When every record for the id is deleted, the last one iterated is returned, not null.
        // Callers therefore get a record whenever one exists.
        Iterator<byte[]> iNodes = nodes.iterator();
        while(iNodes.hasNext())
        {
            active = NodeInfo.assemble(iNodes.next());
            if(!active.isDeleted())
                break;
        }
        return active;
    }

    /**
     * The keys in time order, newest first. Keys sort by state URL before time, so the reverse key
     * order of a renamed node is not its time order. A null iterator stays null.
     */
    private static Iterator<String> newestFirst(Iterator<String> keys)
    {
        if(keys == null)
            return null;
        List<String> list = new ArrayList<String>();
        while(keys.hasNext())
            list.add(keys.next());
        list.sort(Comparator.comparingLong((String key) ->
            Long.parseLong(key.substring(key.lastIndexOf(LocalStateImpl2.FIELD_SEPARATOR) + 1))).reversed());
        return list.iterator();
    }

    private LocalState findState(String key)
    {
        return LocalStateImpl2.assemble(_stateNameSpace.getRecord(key));
    }
    
    private LinkedList<LocalState> findStatesByNodeId(Integer nodeId)
    {
        NodeInfo node = findActiveNode(nodeId);
        
        // Populate the list with the states belonging to the node.
        LinkedList<LocalState> list = new LinkedList<LocalState>();
        Iterator<String> i = _stateNameSpace.getKeyIterator(LocalStateImpl2.asKey(nodeId));
        while((i != null) && i.hasNext())
        {
            LocalStateImpl2 candidate = LocalStateImpl2.assemble(_stateNameSpace.getRecord(i.next()));
            
            // Ensure that the node's current URL is the correct one by cross-checking
            // with the most recent NodeInfo record.
            if(node != null)
                candidate.setNodeUrl(node.getNodeURL());
            list.add(candidate);
        }
        return list;
    }

    private List<LocalState> findStatesByNodeIdAndStateUrl(Integer nodeId, URL stateUrl)
    {
        NodeInfo node = findActiveNode(nodeId);

        // Populate the list with the states belonging to the node.
        LinkedList<LocalState> list = new LinkedList<LocalState>();
        Iterator<String> i = _stateNameSpace.getKeyIterator(LocalStateImpl2.asKey(nodeId, stateUrl));
        while((i != null) && i.hasNext())
        {
            LocalStateImpl2 candidate = LocalStateImpl2.assemble(_stateNameSpace.getRecord(i.next()));

            // Ensure that the node's current URL is the correct one by cross-checking
            // with the most recent NodeInfo record.
            if(node != null)
                candidate.setNodeUrl(node.getNodeURL());
            list.add(candidate);
        }
        return list;
    }

    /**
     * @return the node records that are marked deleted.
     */
    private List<NodeInfo> findDeletedNodes()
    {
        List<NodeInfo> nodes = new ArrayList<NodeInfo>();
        Collection<byte[]> data = _nodeNameSpace.getRecords("deleted", String.valueOf(true));
        if((data != null) && !data.isEmpty())
        {
            for(byte[] chunk : data)
            {
                nodes.add(NodeInfo.assemble(chunk));
            }
        }
        return nodes;
    }

    private void saveState(LocalStateImpl2 state)
    {
        _stateNameSpace.putRecord(state.getKey(), LocalStateImpl2.disassemble(state));
    }

    private void saveNode(NodeInfo nodeInfo)
    {
        _nodeNameSpace.putRecord(nodeInfo.getKey(), NodeInfo.disassemble(nodeInfo));
    }

    private void deleteState(LocalStateImpl2 state)
    {
        _stateNameSpace.delRecord(state.getKey());
    }

    private void deleteNode(NodeInfo nodeInfo)
    {
        _nodeNameSpace.delRecord(nodeInfo.getKey());
    }
    
    public static interface HistoryMigrator
    {
        /**
         * Migrates existing history data into the given name spaces.
         */
        void migrateHistory(NameSpace nodeNameSpace, NameSpace stateNameSpace, NameSpace idsNameSpace);
        
        /**
         * @return True if the migration has already been run. False if it hasn't.
         */
        boolean hasRun();
    }
}
