/*
 * Checks the stored formats of local history: the text keys of revisions, the byte records of
 * revisions and nodes with their secondary keys, the decoding of keys in the older format, and how
 * ids are encoded and reused. Each test builds values from the two fixed file URLs and compares
 * them with literal strings, bytes or numbers.
 */
package oracle.ideimpl.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Date;

import oracle.ide.net.URLFactory;

import org.junit.Test;

/** The key formats, record round trips and id rules that the manager's jobs rest on. */
public class RecordsTest {
  static {
    // This runs in the static block, before any test, so the folder is already set when code under
    // test asks Ide.getSystemDirectory for it; the nanoTime suffix gives each run a fresh folder
    // under target/work.
    System.setProperty("ide.system.dir", new File("target/work/records-" + System.nanoTime()).getAbsolutePath());
  }

  private static final URL STATE_URL = URLFactory.newFileURL("/data/a.txt");
  private static final URL NODE_URL = URLFactory.newFileURL("/data/b.txt");

  @Test
  public void stateKeysNestByNodeThenUrlThenTime() {
    LocalStateImpl2 state = new LocalStateImpl2(7, new Date(1000), NODE_URL, STATE_URL, "Save");
    // Keys are node id, "|", URL, "|", time in milliseconds, so node 7, file:/data/a.txt and
    // Date(1000) give "7|file:/data/a.txt|1000", and each shorter key is a prefix of it.
    assertEquals("7|", LocalStateImpl2.asKey(7));
    assertEquals("7|file:/data/a.txt|", LocalStateImpl2.asKey(7, STATE_URL));
    assertEquals("7|file:/data/a.txt|1000", state.getKey());
    assertTrue(state.getKey().startsWith(LocalStateImpl2.asKey(7, STATE_URL)));
    // The trailing "|" keeps a prefix scan for node 7 from matching node 17: "17|file:..." does
    // not start with "7|".
    assertFalse(LocalStateImpl2.asKey(17, STATE_URL).startsWith(LocalStateImpl2.asKey(7)));
    // A revision's content file is named by node id and time under HISTORY_DIR, here "7/1000".
    assertEquals(URLFactory.newFileURL(HistoryManagerImpl2.HISTORY_DIR + "7/1000"), state.getDataURL());
    // With no node URL given, getNodeURL falls back to the state URL.
    assertEquals(STATE_URL, new LocalStateImpl2(7, new Date(1000), null, STATE_URL, null).getNodeURL());
  }

  @Test
  public void recordsRoundTrip() {
    LocalStateImpl2 state = new LocalStateImpl2(7, new Date(1000), NODE_URL, STATE_URL, "Save");
    // A revision survives a trip through its byte record, description included.
    LocalStateImpl2 read = LocalStateImpl2.assemble(LocalStateImpl2.disassemble(state));
    assertEquals(state, read);
    assertEquals("Save", read.getDescription());
    // The same node and URL at 1000 ms sorts before 2000 ms, so revisions order oldest first.
    assertTrue(read.compareTo(new LocalStateImpl2(7, new Date(2000), NODE_URL, STATE_URL, "Later")) < 0);

    NodeInfo node = new NodeInfo(7, STATE_URL, true);
    byte[] record = NodeInfo.disassemble(node);
    NodeInfo readNode = NodeInfo.assemble(record);
    assertEquals(node, readNode);
    assertTrue(readNode.isDeleted());
    // A node record is keyed by its URL string alone; its id and deleted flag are read back as the
    // secondary keys "nodeId" and "deleted", as strings straight from the raw bytes.
    assertEquals("file:/data/a.txt", readNode.getKey());
    assertEquals("7", NodeInfo.SECONDARY_KEY_PROVIDER.getSecondaryKey("nodeId", record));
    assertEquals("true", NodeInfo.SECONDARY_KEY_PROVIDER.getSecondaryKey("deleted", record));
    // A one-byte record is too short to read, and both assemble methods answer null for it rather
    // than throwing.
    assertNull(NodeInfo.assemble(new byte[] { 1 }));
    assertNull(LocalStateImpl2.assemble(new byte[] { 1 }));
  }

  @Test
  public void olderStateKeysDecode() {
    // Older keys hold a numeric URL id in place of the URL: "12|3|1700000000000" is node 12, URL
    // id 3, time 1700000000000 ms.
    LocalStateImpl state = LocalStateImpl.decode("12|3|1700000000000");
    assertEquals(Integer.valueOf(12), state.getNodeId());
    assertEquals(Integer.valueOf(3), state.getStateUrlId());
    assertEquals(new Date(1700000000000L), state.getDate());
  }

  @Test
  public void idsAreBigEndianAndFreedIdsAreReusedLowestFirst() {
    // 258 is 0x0102, so the four bytes, most significant first, are 0, 0, 1, 2; with a null buffer
    // at offset 0 the result is a fresh four-byte array.
    assertArrayEquals(new byte[] { 0, 0, 1, 2 }, HistoryManagerImpl2.IdManager.intToBytes(258, null, 0));
    // The sign bit survives the round trip, so -2 comes back as -2.
    assertEquals(-2, HistoryManagerImpl2.IdManager.bytesToInt(HistoryManagerImpl2.IdManager.intToBytes(-2, null, 0), 0));

    Integer first = HistoryManagerImpl2.IdManager.getNextId();
    Integer second = HistoryManagerImpl2.IdManager.getNextId();
    Integer third = HistoryManagerImpl2.IdManager.getNextId();
    assertEquals(first + 1, second.intValue());
    HistoryManagerImpl2.IdManager.freeId(third);
    // Freeing first twice leaves it in the free pool only once: the next calls give first, then
    // third, and then third + 1 from the counter, never first a second time.
    HistoryManagerImpl2.IdManager.freeId(first);
    HistoryManagerImpl2.IdManager.freeId(first);
    assertEquals(first, HistoryManagerImpl2.IdManager.getNextId());
    assertEquals(third, HistoryManagerImpl2.IdManager.getNextId());
    assertEquals(third + 1, HistoryManagerImpl2.IdManager.getNextId().intValue());
  }
}
