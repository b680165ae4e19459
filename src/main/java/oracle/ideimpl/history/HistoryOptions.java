package oracle.ideimpl.history;

import oracle.ideimpl.resource.IdeImplArb;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

/**
 * The user's local history options, kept in the "HistoryOptions" structure of a property storage:
 * whether history is recorded, how many days and how many revisions of a file are kept.
 */
public final class HistoryOptions {
  private static final String ENABLED = "enabled"; //NON-NLS
  private static final String LIFESPAN = "lifespan"; //NON-NLS
  private static final String REVISIONS = "revisions"; //NON-NLS

  private final HashStructure _hash;

  private HistoryOptions(HashStructure hash) {
    _hash = hash;
  }

  public static HistoryOptions getInstance(PropertyStorage storage) {
    // The structure is created when absent, so a fresh storage reads as enabled, 30 days and 20
    // revisions.
    return new HistoryOptions(storage.getProperties().getOrCreateHashStructure("HistoryOptions"));
  }

  public static String getEnabledLabel() {
    return IdeImplArb.getString(74);
  }

  public boolean isEnabled() {
    return _hash.getBoolean(ENABLED, true);
  }

  public void setEnabled(boolean enabled) {
    _hash.putBoolean(ENABLED, enabled);
  }

  /**
   * @return the number of days a revision is kept.
   */
  public int getLifespan() {
    return _hash.getInt(LIFESPAN, 30);
  }

  public void setLifespan(int days) {
    // There is no range check: any int is stored as given, 0 included.
    _hash.putInt(LIFESPAN, days);
  }

  /**
   * @return the number of revisions kept for each file.
   */
  public int getRevisions() {
    return _hash.getInt(REVISIONS, 20);
  }

  public void setRevisions(int revisions) {
    // There is no range check here either. The pruning test relies on small values such as 2
    // taking effect.
    _hash.putInt(REVISIONS, revisions);
  }
}
