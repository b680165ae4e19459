/*
 * Checks that the older local history store, written straight into its name spaces before the
 * extension starts, is carried into the current records on the first query and then emptied. The
 * older keys hold all the data and the records are empty; the test covers a rename, a deleted
 * node, an unknown URL id, comments matched to states by time and the id counters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import oracle.ide.net.URLFactory;
import oracle.ide.persistence.NameSpace;
import oracle.ideimpl.history.HistoryManagerImpl2;
import oracle.ide.history.LocalState;

import org.junit.Test;

/** The data of the older store moves into the current records on the first access. */
public class MigrationTest {
  @Test
  public void olderStoreIsMigratedAndRemoved() throws Exception {
    File files = HostSupport.prepare("migration");
    URL url = HostSupport.write(new File(files, "kept.txt"), "text");
    URL oldName = URLFactory.newFileURL(new File(files, "old.txt").getPath());
    long now = System.currentTimeMillis();
    new File(url.getPath()).setLastModified(now - 5000);
    NameSpace urls = NameSpace.getNameSpace("LocalHistory:Urls");
    NameSpace nodes = NameSpace.getNameSpace("LocalHistory:Documents");
    NameSpace states = NameSpace.getNameSpace("LocalHistory:States");
    NameSpace comments = NameSpace.getNameSpace("LocalHistory:Comments");
    NameSpace ids = NameSpace.getNameSpace("LocalHistory:IdData");
    byte[] none = new byte[0];
    // URL keys end in their URL id, and node keys give a URL id then a node id, so node 5 sits at
    // URL id 1.
    urls.putRecord(url + "|1", none);
    urls.putRecord(oldName + "|2", none);
    urls.putRecord(URLFactory.newFileURL(new File(files, "gone.txt").getPath()) + "|3", none);
    nodes.putRecord("1|5", none);
    // Node 4 was deleted in the older store (url id -1); url id 9 is unknown.
    nodes.putRecord("-1|4", none);
    states.putRecord("4|3|" + (now - 3000), none);
    // Node 5's state at the unknown URL id 9 is not migrated; only its states at URL ids 2 and 1
    // are, each described by the comment bearing its time.
    states.putRecord("5|9|" + (now - 4000), none);
    states.putRecord("5|2|" + (now - 2000), none);
    states.putRecord("5|1|" + (now - 1000), none);
    comments.putRecord((now - 2000) + "|Before the rename", none);
    comments.putRecord((now - 1000) + "|After the rename", none);
    // The counters say ids up to 5 were given out and 3 is free, so new files get 3 and then 6.
    ids.putRecord("node.max", HistoryManagerImpl2.IdManager.intToBytes(5, null, 0));
    ids.putRecord("node.free", HistoryManagerImpl2.IdManager.intToBytes(3, null, 0));

    LocalHistoryExample.start();
    LocalState[] migrated = HostSupport.manager().getLocalHistory(url);
    assertEquals(Arrays.asList("Before the rename", "After the rename"), HostSupport.descriptions(migrated));
    // The revision made under old.txt keeps that URL as its state URL while its node URL is the
    // current one.
    assertEquals(oldName, migrated[0].getStateURL());
    assertEquals(url, migrated[0].getNodeURL());
    assertEquals(5, migrated[1].getNodeId());
    // Node 4, deleted in the older store, is listed among the folder's deletions.
    assertEquals(Arrays.asList(4), Arrays.asList(HostSupport.manager().getDeletions(URLFactory.newDirURL(files.getPath()))));
    // Every older name space is left without keys.
    for (NameSpace old : Arrays.asList(urls, nodes, states, comments, ids)) {
      assertFalse(old.getKeyIterator().hasNext());
    }
    URL first = HostSupport.record(new File(files, "first.txt"), "text", "Save");
    URL second = HostSupport.record(new File(files, "second.txt"), "text", "Save");
    assertEquals(3, HostSupport.manager().getLocalHistory(first)[0].getNodeId());
    assertEquals(6, HostSupport.manager().getLocalHistory(second)[0].getNodeId());
  }
}
