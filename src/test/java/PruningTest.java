import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import oracle.ide.config.Preferences;
import oracle.ide.history.LocalState;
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
    for (int i = 1; i <= 4; i++) {
      url = HostSupport.record(file, "v" + i, "Save " + i);
    }
    LocalState[] all = manager.getLocalHistory(url);
    assertEquals(4, all.length);

    options.setRevisions(2);
    assertEquals(Arrays.asList("Save 3", "Save 4"), HostSupport.descriptions(manager.getLocalHistory(url)));
    assertFalse(new File(all[0].getDataURL().getPath()).exists());
    assertTrue(new File(all[3].getDataURL().getPath()).exists());

    options.setLifespan(0);
    assertEquals(Collections.singletonList("Initial state"), HostSupport.descriptions(manager.getLocalHistory(url)));
    assertFalse(new File(all[3].getDataURL().getPath()).exists());
  }
}
