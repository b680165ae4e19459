// Stand-in for the host IDE: a sorted key/record store, one file per name space in the IDE's
// system folder (the JVM's temporary folder when there is none), written through on each change.
package oracle.ide.persistence;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.ide.Ide;

public final class NameSpace {
  private static final Map<String, NameSpace> NAME_SPACES = new HashMap<String, NameSpace>();

  private final File _file;
  private final SecondaryKeyProvider _provider;
  private final TreeMap<String, byte[]> _records = new TreeMap<String, byte[]>();

  private NameSpace(String name, SecondaryKeyProvider provider) throws IOException {
    String dir = Ide.getSystemDirectory();
    _file = new File(dir != null ? dir : System.getProperty("java.io.tmpdir"), name.replace(':', '_') + ".ns");
    _provider = provider;
    if (_file.exists()) {
      try (DataInputStream in = new DataInputStream(new FileInputStream(_file))) {
        for (int count = in.readInt(); count > 0; count--) {
          String key = in.readUTF();
          byte[] record = new byte[in.readInt()];
          in.readFully(record);
          _records.put(key, record);
        }
      }
    }
  }

  public static NameSpace getNameSpace(String name) {
    return getNameSpace(name, null);
  }

  public static synchronized NameSpace getNameSpace(String name, SecondaryKeyProvider provider) {
    NameSpace nameSpace = NAME_SPACES.get(name);
    if (nameSpace == null) {
      try {
        nameSpace = new NameSpace(name, provider);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      NAME_SPACES.put(name, nameSpace);
    }
    return nameSpace;
  }

  /** Every change is written at once, so there is nothing left to flush later. */
  public void setAutoFlush(long millis) {
  }

  public synchronized byte[] getRecord(String key) {
    return _records.get(key);
  }

  public synchronized void putRecord(String key, byte[] record) {
    _records.put(key, record);
    write();
  }

  public synchronized void delRecord(String key) {
    if (_records.remove(key) != null) {
      write();
    }
  }

  public Iterator<String> getKeyIterator() {
    return getKeyIterator("");
  }

  /** Iterates, in ascending order, over a copy of the keys that start with prefix. */
  public synchronized Iterator<String> getKeyIterator(String prefix) {
    return keys(prefix).iterator();
  }

  public Iterator<String> getReverseKeyIterator() {
    return getReverseKeyIterator("");
  }

  public synchronized Iterator<String> getReverseKeyIterator(String prefix) {
    List<String> keys = keys(prefix);
    Collections.reverse(keys);
    return keys.iterator();
  }

  /** The records whose secondary key keyName has the given value, in key order. */
  public synchronized Collection<byte[]> getRecords(String keyName, String value) {
    List<byte[]> records = new ArrayList<byte[]>();
    for (byte[] record : _records.values()) {
      if ((_provider != null) && value.equals(_provider.getSecondaryKey(keyName, record))) {
        records.add(record);
      }
    }
    return records;
  }

  private List<String> keys(String prefix) {
    return new ArrayList<String>(_records.subMap(prefix, prefix + Character.MAX_VALUE).keySet());
  }

  private void write() {
    _file.getParentFile().mkdirs();
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(_file))) {
      out.writeInt(_records.size());
      for (Map.Entry<String, byte[]> entry : _records.entrySet()) {
        out.writeUTF(entry.getKey());
        out.writeInt(entry.getValue().length);
        out.write(entry.getValue());
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
