/*
 * At startup, loads HistoryOptions from the global preferences, publishes them as legacy settings
 * data under "HistoryOptions", and passes them to the history manager. The manager must be a
 * HistoryManagerImpl2 or the cast fails. A listener on the matching preferences structure resends
 * the same options object on every value change.
 */
package oracle.ideimpl.history;

import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.config.IdeSettings;
import oracle.ide.config.Preferences;
import oracle.ide.history.HistoryManager;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;

public class HistoryManagerAddin implements Addin {

  public HistoryManagerAddin() {
    super();
  }

  public void initialize() {
    Preferences prefs = Preferences.getPreferences();
    final HistoryOptions options = HistoryOptions.getInstance(prefs);
    IdeSettings ideSettings = Ide.getSettings();
    ideSettings.putLegacyData("HistoryOptions", options);
    final HistoryManagerImpl2 mgr =
      (HistoryManagerImpl2)HistoryManager.getHistoryManager();
    HashStructure impl =
      prefs.getProperties().getOrCreateHashStructure("HistoryOptions");
    impl.addStructureChangeListener(new StructureChangeListener() {
        public void structureValuesChanged(StructureChangeEvent e) {
          mgr.optionsChanged(options);
        }
      });
    // The listener reacts only to later changes, so the current values are pushed once here.
    mgr.optionsChanged(options);
  }
 }
