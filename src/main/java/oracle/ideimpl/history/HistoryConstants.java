/*
 * Holds the local history extension id and two restore command names, each paired with the numeric
 * id that Ide.findOrCreateCmdID gives it when this class is first initialized.
 */
package oracle.ideimpl.history;

import oracle.ide.Ide;

public final class HistoryConstants {
   public static final String EXTENSION_ID = "oracle.ide.localhistory"; //NON-NLS

  private HistoryConstants() {
    super();
  }

  public static final String RESTORE_HISTORY_RENAME_CMD =
    "oracle.ide.cmd.RestoreHistoryRenameCommand"; //NON-NLS
  public static final int RESTORE_HISTORY_RENAME_CMD_ID =
    Ide.findOrCreateCmdID(RESTORE_HISTORY_RENAME_CMD);

  public static final String RESTORE_HISTORY_CMD =
    "oracle.ide.cmd.RestoreHistoryCommand"; //NON-NLS
  public static final int RESTORE_HISTORY_CMD_ID =
    Ide.findOrCreateCmdID(RESTORE_HISTORY_CMD);



}
