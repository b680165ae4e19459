/*
 * Records where a historied node is or was, and turns those records into bytes and back. A
 * record's key is its URL's text, so a node that has held several URLs has one record per URL, and
 * two records are equal only when both the id and that key match. The shared assembly factory
 * writes the id as an int, the URL as a string and the deleted flag as a boolean, and reads them
 * back in that order. The secondary key provider reassembles each stored record to expose its id
 * and its deleted flag as text.
 */
package oracle.ideimpl.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.net.URLFactory;
import oracle.ide.persistence.SecondaryKeyProvider;
import oracle.javatools.assembly.AssemblyException;
import oracle.javatools.assembly.AssemblyFactory;
import oracle.javatools.assembly.ObjectFactory;
import oracle.javatools.assembly.StringFactory;

/**
 * Where a historied node is, or was: its id, a URL it has had and whether it has left that URL.
 * Records are keyed by URL, so each URL a node has held keeps a record of its own.
 */
public class NodeInfo {
    private final Integer _nodeId;
    private final URL _nodeURL;
    private boolean _deleted;

    private static Logger logger =
      Logger.getLogger(NodeInfo.class.getName());

    /**
     * Gives each record the secondary keys "nodeId" (the id as text) and "deleted" ("true" or
     * "false").
     */
    static final SecondaryKeyProvider SECONDARY_KEY_PROVIDER = new SecondaryKeyProvider()
      {
        // The record is reassembled on every call, and one that fails to assemble gets no
        // secondary key.
        public String getSecondaryKey(String keyName, byte[] record) {
          NodeInfo node = assemble(record);
          if (node == null) {
            return null;
          }
          if ("nodeId".equals(keyName)) {
            return String.valueOf(node._nodeId);
          }
          // Any key name other than "nodeId" and "deleted" gets null.
          return "deleted".equals(keyName) ? String.valueOf(node._deleted) : null;
        }
      };

    /**
     * A new record starts as not deleted.
     */
    NodeInfo(Integer nodeId, URL url) {
      this(nodeId, url, false);
    }

    NodeInfo(Integer nodeId, URL url, boolean deleted) {
      _nodeId = nodeId;
      _nodeURL = url;
      _deleted = deleted;
    }

    static String asKey(URL url) {
      return url.toString();
    }

    Integer getNodeId() {
      return _nodeId;
    }

    URL getNodeURL() {
      return _nodeURL;
    }

    boolean isDeleted() {
      return _deleted;
    }

    void setDeleted(boolean deleted) {
      _deleted = deleted;
    }

    String getKey() {
      return asKey(_nodeURL);
    }

    public boolean equals(Object o) {
      if (!(o instanceof NodeInfo)) {
        return false;
      }
      NodeInfo node2 = (NodeInfo)o;
      // The URL is compared through getKey, by its text, not with URL.equals.
      return _nodeId.equals(node2._nodeId) && getKey().equals(node2.getKey());
    }

    public int hashCode() {
      // Uses the same two values as equals, the id weighted by 851, so equal records hash alike.
      return 851 * _nodeId.hashCode() + getKey().hashCode();
    }

    // Data Manipulation
    static byte[] disassemble(NodeInfo node) {
        // Stays null when the factory fails; the failure is only logged, so callers must handle a
        // null result.
        byte[] nodeRecord = null;
        try {
            nodeRecord = ASSEMBLY_FACTORY.disassemble(node);
        } catch (AssemblyException e) {
             logger.log(Level.SEVERE,
                        "An error occured while " +
                        "disassembling data, the record may be corrupted",
                        e);
        }

        return(nodeRecord);
    }

    static NodeInfo assemble(byte data[]) {
        // As in disassemble, an AssemblyException is logged and null is returned.
        NodeInfo node = null;

        try {
            node = (NodeInfo)ASSEMBLY_FACTORY.assemble(data);
        } catch (AssemblyException e)    {
             logger.log(Level.SEVERE,
                        "An error occured while " +
                        "assembling data, the record may be corrupted",
                        e);
        }

        return (node);
    }

    /** A factory that reads and writes NodeInfo records: int id, URL, deleted flag. */
    private static final AssemblyFactory ASSEMBLY_FACTORY =
      new ObjectFactory()
      {
        public Object assembleImpl(DataInput dataIn)
          throws IOException, AssemblyException
        {
          // Fields are read in the order disassembleImpl writes them (int, string, boolean);
          // changing one side alone makes stored records unreadable.
          Integer nodeId = dataIn.readInt();
          String urlStr = (String)StringFactory.STRING_FACTORY.assemble(dataIn);
          boolean deleted = dataIn.readBoolean();
          URL url = URLFactory.newURL(urlStr);
          // A URL text that URLFactory cannot turn into a URL ends the read with an exception
          // naming that text.
          if (url == null) {
              throw new NullPointerException("Invalid node URL spec: " + urlStr);
          }
          return(new NodeInfo(nodeId, url, deleted));
        }

        public void disassembleImpl(Object obj, DataOutput dataOut)
          throws IOException, ClassCastException, AssemblyException {
          NodeInfo node = (NodeInfo)obj;
          // The id is unboxed here, so a record needs a non-null id to be written.
          dataOut.writeInt(node._nodeId);
          StringFactory.STRING_FACTORY.disassemble(node._nodeURL.toString(), dataOut);
          dataOut.writeBoolean(node._deleted);
        }
      };
}
