/*
 * Drives the history options page against the preferences the started extension uses: it shows the
 * stored values on entry and writes its controls back on exit. An IdeSettings subclass, found
 * under "ide-options", records whether the page asked for a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import oracle.ide.config.IdeSettings;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.ideimpl.history.HistoryOptions;
import oracle.ideimpl.history.HistoryOptionsPanel;

import org.junit.Test;

/** The options page shows and stores the options, and asks for a restart only for the limits. */
public class OptionsPanelTest {
  private boolean askedExit;

  @Test
  public void panelShowsAndStoresTheOptions() throws Exception {
    File files = HostSupport.start("options");
    HistoryOptions options = HistoryOptions.getInstance(Preferences.getPreferences());
    options.setLifespan(10);
    options.setRevisions(5);
    // Found by the context under "ide-options", this object keeps the restart request in
    // askedExit.
    final IdeSettings settings = new IdeSettings() {
      public void setAskExit(boolean askExit) {
        askedExit = askExit;
      }
    };
    TraversableContext context = new TraversableContext(Preferences.getPreferences()) {
      public Object find(String name) {
        return "ide-options".equals(name) ? settings : null;
      }
    };
    HistoryOptionsPanel panel = new HistoryOptionsPanel();
    panel.onEntry(context);
    JCheckBox enabled = null;
    List<JSpinner> spinners = new ArrayList<JSpinner>();
    // Controls are told apart by type; the spinners come in the panel's order, lifespan first,
    // then revisions.
    for (Component component : panel.getComponents()) {
      if (component instanceof JCheckBox) {
        enabled = (JCheckBox)component;
      } else if (component instanceof JSpinner) {
        spinners.add((JSpinner)component);
      }
    }
    assertTrue(enabled.isSelected());
    assertEquals(10, spinners.get(0).getValue());
    assertEquals(5, spinners.get(1).getValue());

    // Turning history off needs no restart, and a file saved while it was off holds only an
    // initial state once history is on again.
    enabled.setSelected(false);
    panel.onExit(context);
    assertFalse(askedExit);
    assertFalse(options.isEnabled());
    URL url = HostSupport.record(new File(files, "off.txt"), "text", "Save");
    options.setEnabled(true);
    assertEquals(Collections.singletonList("Initial state"), HostSupport.descriptions(HostSupport.manager().getLocalHistory(url)));

    // Changing a limit asks for a restart, though the new value is stored at once.
    spinners.get(1).setValue(6);
    panel.onExit(context);
    assertTrue(askedExit);
    assertEquals(6, options.getRevisions());
  }
}
