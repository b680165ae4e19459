/*
 * Holds one saved local-history record of a node: an integer id, a capture time, a node URL, a
 * state URL and a description. All fields except the node URL are fixed at construction. Each
 * record gets a string key built from the id, the state URL and the time, and the static asKey
 * overloads build prefixes of that key from fewer fields. The data file location is derived lazily
 * from the history directory, the id and the time. Records become bytes through a private factory,
 * and assembleImpl must read the fields in the same order that disassembleImpl writes them.
 */
package oracle.ideimpl.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.history.LocalState;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.assembly.AssemblyException;
import oracle.javatools.assembly.AssemblyFactory;
import oracle.javatools.assembly.ObjectFactory;
import oracle.javatools.assembly.StringFactory;

public class LocalStateImpl2 extends LocalState implements Comparable {
    static final String FIELD_SEPARATOR = "|";

    private final Integer _nodeId;
    private final Date _timestamp;
    private final URL _stateURL;
    private final String _description;
    private final String _key;

    /**
     * Computed and cached on the first getDataURL call.
     */
    private URL _dataURL;
    /**
     * -1 means the hash has not been computed yet; if the computed hash is itself -1 it is simply
     * recomputed on each call, giving the same value.
     */
    private int _hashcode = -1;

    /**
     * Can be replaced through setNodeUrl; the key never includes it, so the key is unaffected.
     */
    private URL _nodeURL;

    private static Logger logger =
      Logger.getLogger(LocalStateImpl2.class.getName());

    static String asKey(Integer nodeId) {
      // Id 7 gives "7|".
      return nodeId + FIELD_SEPARATOR;
    }

    /**
     * Prefix shared by every key of one node at one state URL, e.g. id 7 and file:/a give
     * "7|file:/a|".
     */
    static String asKey(Integer nodeId, URL stateUrl) {
      return nodeId.toString() + FIELD_SEPARATOR + stateUrl.toString() 
        + FIELD_SEPARATOR;
    }

    /**
     * Full key, e.g. id 7, file:/a and time 1000 give "7|file:/a|1000", which begins with both
     * shorter forms.
     */
    static String asKey(Integer nodeId, URL stateUrl, Date timestamp) {
        return nodeId.toString() + FIELD_SEPARATOR + stateUrl.toString() 
              + FIELD_SEPARATOR + String.valueOf(timestamp.getTime());
    }

    public LocalStateImpl2(Integer nodeId, 
                           Date timestamp,  
                           URL nodeUrl, 
                           URL stateUrl, 
                           String description) {

        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId can't be null");
        }
   
        if (timestamp == null) {
            throw new IllegalArgumentException("timestamp can't be null");
        }

        if (stateUrl == null) {
            throw new IllegalArgumentException("stateURL can't be null");
        }

        // Falling back to the state URL keeps the node URL non-null for comparison, hashing and
        // serialization.
        if (nodeUrl == null) {
            nodeUrl = stateUrl;
        }
   
        // An empty description ensures the serializer always has a string to write.
        if (description == null) {
            description = "";
        }

        _nodeId = nodeId;
        _timestamp = timestamp;
        _nodeURL = nodeUrl;
        _stateURL = stateUrl;
        _description = description;
        // Built once from final fields only, so it cannot go stale.
        _key = asKey(_nodeId, _stateURL, _timestamp);
    }

    public Date getDate() {
      return _timestamp;
    }

    public Object getNodeId() {
      return _nodeId;
    }

    public URL getNodeURL() {
      return _nodeURL;
    }

    public URL getStateURL() {
      return _stateURL;
    }

    /**
     * The file is named by the time in milliseconds inside a directory named by the id, e.g. id 7
     * and time 1000 give the directory HISTORY_DIR+"7" and a file "1000" in it; nothing is created
     * on disk here.
     */
    public URL getDataURL() {
      if (_dataURL == null) {
        URL dirURL = URLFactory.newDirURL(HistoryManagerImpl2.HISTORY_DIR 
                                          + _nodeId);
        _dataURL = URLFactory.newFileURL(dirURL.getPath() 
                                         + _timestamp.getTime());
      }

      return _dataURL;
    }

    public String getDescription() {
      return _description;
    }

    public int compareTo(Object o) {
        if ( !(o instanceof LocalStateImpl2)) {
            // Any other object, including null, sorts after this record.
            return -1;
        }
        LocalStateImpl2 state2 = (LocalStateImpl2)o;
        // Records of different nodes are ordered by id, those of one node by time and then by node
        // URL, so only records with the same id, time and node URL compare as equal.
        if (!_nodeId.equals(state2._nodeId)) {
          // The id difference yields a negative value when this id is lower.
          return(_nodeId.intValue() - state2._nodeId.intValue());
        }
        int result = _timestamp.compareTo(state2._timestamp);
        return (result != 0) ? result : _nodeURL.toString().compareTo(state2._nodeURL.toString());
      }


    public boolean equals(Object o) {
      if (!(o instanceof LocalStateImpl2)) {
        return (false);
      }
      LocalStateImpl2 state2 = (LocalStateImpl2)o;

      // Unlike compareTo, equality also requires the same state URL; URLs are compared by their
      // string form.
      return (_nodeId.equals(state2._nodeId) &&
              _timestamp.equals(state2._timestamp) &&
              _nodeURL.toString().equals(state2._nodeURL.toString()) &&
              _stateURL.toString().equals(state2._stateURL.toString()));
     }

    public int hashCode() {

      // Each field's hash is folded in by multiplying the running value by 851 before adding it.
      if (_hashcode == -1) {
        int seed = 851;
        _hashcode = seed * _nodeId.hashCode();
        _hashcode = seed * _hashcode + _timestamp.hashCode();
        _hashcode = seed * _hashcode + _nodeURL.hashCode();
        _hashcode = seed * _hashcode + _stateURL.toString().hashCode();
      }

      return (_hashcode);
    }


    public String toString() {
      StringBuilder b = new StringBuilder();

      // Calling getDataURL here computes and caches the data URL as a side effect.
      b.append(super.toString())
       .append("[nodeId: ").append(_nodeId)
       .append(", timestamp: ").append(_timestamp.getTime())
       .append(", nodeUrl: ").append(_nodeURL)
       .append(", stateUrl: ").append(_stateURL)
       .append(", dataUrl: ").append(getDataURL())
       .append(", description: ").append(_description)
       .append("]");

      return (b.toString());
    }
    

    void setNodeUrl(URL url) {
      _nodeURL = url;
    }

    String getKey() {
      return (_key);
    }

    URL createDataURL() {
      URL dirURL = URLFactory.newDirURL(HistoryManagerImpl2.HISTORY_DIR + 
                                        _nodeId);
      // Creates the id directory so the returned file can be written, which getDataURL alone does
      // not do.
      URLFileSystem.mkdirs(dirURL);
      return getDataURL();
    }

    // Data Manipulation
    static byte[] disassemble(LocalStateImpl2 state) {
        // Stays null when the factory fails, so callers get null rather than an exception, and the
        // failure is only logged.
        byte[] stateRecord = null;
        try {
            stateRecord = ASSEMBLY_FACTORY.disassemble(state);
        } catch (AssemblyException e) {
             logger.log(Level.SEVERE, 
                        "An error occured while " +
                        "disassembling data, the record may be corrupted",
                        e);
        }

        return(stateRecord);
    }

    public static LocalStateImpl2 assemble(byte data[]) {
        // Stays null when assembly fails; the error is logged, not thrown.
        LocalStateImpl2 state = null;

        try {
            state = (LocalStateImpl2)ASSEMBLY_FACTORY.assemble(data);
        } catch (AssemblyException e)    {
             logger.log(Level.SEVERE, 
                        "An error occured while " +
                        "assembling data, the record may be corrupted",
                        e);
        }

        return (state);
    }

    /** A factory that reads and writes LocalStateImpl2 records. */
    private static final AssemblyFactory ASSEMBLY_FACTORY = 
      new ObjectFactory()
      {
        public Object assembleImpl(DataInput dataIn) 
          throws IOException, AssemblyException
        {
          String nodeUrlStr;
          String stateUrlStr;
          URL nodeUrl;
          URL stateUrl;

          // The read order must mirror disassembleImpl: an int id, a long time, then node URL,
          // state URL and description strings.
          Integer nodeId = dataIn.readInt();
          Date timestamp = new Date(dataIn.readLong());
          nodeUrlStr = (String)StringFactory.STRING_FACTORY.assemble(dataIn);
          stateUrlStr = (String)StringFactory.STRING_FACTORY.assemble(dataIn);
          String description = (String)StringFactory.STRING_FACTORY.assemble(dataIn);
          // URLs are parsed only after all fields are read; an unparseable spec raises
          // NullPointerException naming it.
          if ((nodeUrl = URLFactory.newURL(nodeUrlStr)) == null) {
              throw new NullPointerException("Invalid node URL spec: " 
                                             + nodeUrlStr);
          }
   
          if ((stateUrl = URLFactory.newURL(stateUrlStr)) == null) {
              throw new NullPointerException("Invalid state URL spec: " 
                                             + stateUrlStr);
          }

          // Rebuilding through the constructor reapplies its null checks and defaults and
          // recomputes the key.
          return(new LocalStateImpl2(nodeId, timestamp, nodeUrl, 
                                     stateUrl, description));
        }

        public void disassembleImpl(Object obj, DataOutput dataOut)
          throws IOException, ClassCastException, AssemblyException {
          LocalStateImpl2 state = (LocalStateImpl2)obj;
          // The Integer id is unboxed to a plain int.
          dataOut.writeInt(state._nodeId);
          dataOut.writeLong(state._timestamp.getTime());
          StringFactory.STRING_FACTORY.disassemble(state._nodeURL.toString(), dataOut);
          StringFactory.STRING_FACTORY.disassemble(state._stateURL.toString(), dataOut);
          StringFactory.STRING_FACTORY.disassemble(state._description, dataOut);
        }
      };
}
