/*
 * Checks that tightening the options while the extension runs prunes history on the next query.
 * The revision limit keeps the newest revisions of each node, counted across a rename, and a
 * lifespan of zero days removes every recorded revision.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import oracle.ide.config.Preferences;
import oracle.ide.history.LocalState;
import oracle.ide.net.URLFactory;
import oracle.ideimpl.history.HistoryManagerImpl2;
import oracle.ideimpl.history.HistoryOptions;

import org.junit.Test;

/** Pruning by the options' limits, set while the extension runs. */
public class PruningTest {
  @Test
  public void stricterLimitsPruneOnTheNextAccess() throws Exception {
    File file = new File(HostSupport.start("pruning"), "pruned.txt");
    HistoryManagerImpl2 manager = HostSupport.manager();
    HistoryOptions options = HistoryOptions.getInstance(Preferences.getPreferences());
    URL url = null;
    // Four saves give four revisions, Save 1 to Save 4, oldest first.
    for (int i = 1; i <= 4; i++) {
      url = HostSupport.record(file, "v" + i, "Save " + i);
    }
    LocalState[] all = manager.getLocalHistory(url);
    assertEquals(4, all.length);
    // A renamed file's revisions count newest first, whatever the order of its names.
    URL report = HostSupport.record(new File(file.getParentFile(), "report.txt"), "r1", "Report 1");
    HostSupport.record(new File(report.getPath()), "r2", "Report 2");
    URL renamed = URLFactory.newFileURL(new File(file.getParentFile(), "final.txt").getPath());
    HostSupport.rename(report, renamed);
    HostSupport.record(new File(renamed.getPath()), "r3", "Report 3");
    assertEquals(Arrays.asList("Report 1", "Report 2", "Report 3"), HostSupport.descriptions(manager.getLocalHistory(renamed)));

    // With a limit of 2, each node loses its two oldest revisions, data files included; the
    // renamed report keeps its last two whichever name they were made under.
    options.setRevisions(2);
    assertEquals(Arrays.asList("Save 3", "Save 4"), HostSupport.descriptions(manager.getLocalHistory(url)));
    assertEquals(Arrays.asList("Report 2", "Report 3"), HostSupport.descriptions(manager.getLocalHistory(renamed)));
    assertFalse(new File(all[0].getDataURL().getPath()).exists());
    assertTrue(new File(all[3].getDataURL().getPath()).exists());

    // A lifespan of 0 days drops every revision, and its data files with it, leaving only an
    // initial state in the file's history.
    options.setLifespan(0);
    assertEquals(Collections.singletonList("Initial state"), HostSupport.descriptions(manager.getLocalHistory(url)));
    assertFalse(new File(all[3].getDataURL().getPath()).exists());
    // The renamed file keeps an id of its own, which no new file shares.
    assertEquals(1, manager.getLocalHistory(renamed).length);
    assertEquals(1, manager.getLocalHistory(HostSupport.record(new File(file.getParentFile(), "new.txt"), "n", "New")).length);
  }
}
