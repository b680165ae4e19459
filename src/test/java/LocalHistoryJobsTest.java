/*
 * Exercises the extension's jobs after one shared start-up: every test uses the same manager and
 * the same work folder, so each test writes files of its own names. Files are written and recorded
 * through the host support helpers, which space revisions a few milliseconds apart. The tests then
 * check the manager's queries, the copies under the history folder, the files after restores and
 * renames, and, where the host would show a dialog, the text printed to standard error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;

import javax.ide.util.MetaClass;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.RestoreHistoryRenameCommand;
import oracle.ide.config.Preferences;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.extension.rules.RuleEvaluationContext;
import oracle.ide.history.HistoryContext;
import oracle.ide.history.LocalState;
import oracle.ide.localhistory.res.Bundle;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNodeHistorian;
import oracle.ide.net.URLFactory;
import oracle.ide.resource.IdeHistoryArb;
import oracle.ideimpl.history.HistoryManagerImpl2;
import oracle.ideimpl.history.HistoryOptions;
import oracle.ideimpl.history.rules.ContextHasLocalHistory;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the extension, from the start the example host makes, on files under target/work. */
public class LocalHistoryJobsTest {
  /**
   * Set once for the class; every test writes beneath this folder.
   */
  private static File files;
  private static HistoryManagerImpl2 manager;

  @BeforeClass
  public static void start() throws Exception {
    // The extension starts once for the whole class, so an option one test changes stays changed
    // for later tests unless that test sets it back.
    files = HostSupport.start("jobs");
    manager = HostSupport.manager();
  }

  /**
   * The text a restore is expected to record: the English phrase then the revision's date in the
   * default date-time format, as the restore command names itself.
   */
  private static String restoredFrom(LocalState state) {
    return "Restored From Revision " + DateFormat.getDateTimeInstance().format(state.getDate());
  }

  @Test
  public void startUpPublishesTheOptionsAndFollowsTheirChanges() throws Exception {
    // The start-up publishes the options under the settings key "HistoryOptions".
    HistoryOptions options = (HistoryOptions)Ide.getSettings().getData("HistoryOptions");
    assertNotNull(options);
    URL url = HostSupport.write(new File(files, "startup.txt"), "text");
    // hasLocalHistory follows the enabled flag at once, even for a file with no recorded revision.
    options.setEnabled(false);
    assertFalse(manager.hasLocalHistory(url));
    options.setEnabled(true);
    assertTrue(manager.hasLocalHistory(url));
  }

  public static class OtherNode extends Node {
  }

  @Test
  public void historiansComeFromTheManifestAndFromRegistration() throws Exception {
    File folder = new File(files, "historians");
    folder.mkdirs();
    URL url = HostSupport.write(new File(folder, "h.txt"), "text");
    // A plain file counts as historied whether asked by URL or by node; a folder and an http URL
    // do not.
    assertTrue(manager.isHistoried(url));
    assertTrue(manager.isHistoried(NodeFactory.findOrCreate(url)));
    assertFalse(manager.isHistoried(URLFactory.newDirURL(folder.getPath())));
    assertFalse(manager.isHistoried(new URL("http://localhost/h.txt")));
    Node marked = NodeFactory.findOrCreate(HostSupport.write(new File(folder, "marked.txt"), "text"));
    // The NON_HISTORIED attribute excludes a node that would otherwise be historied.
    marked.getAttributes().set(ElementAttributes.NON_HISTORIED);
    assertFalse(manager.isHistoried(marked));

    ClassLoader loader = getClass().getClassLoader();
    // No historian is known for OtherNode until one is registered by meta class;
    // getHistorianNonLoading finds it afterwards.
    assertNull(manager.getHistorianNonLoading(OtherNode.class));
    manager.registerHistorian(new MetaClass(loader, TextNodeHistorian.class.getName()),
                              new MetaClass(loader, OtherNode.class.getName()));
    assertNotNull(manager.getHistorianNonLoading(OtherNode.class));
  }

  @Test
  public void persistRecordsDataAndInitialStateOnlyAfterAChangeOnDisk() throws Exception {
    // A recorded revision is described by its action, and its data is a copy kept under the
    // .history folder of the IDE's system folder.
    URL saved = HostSupport.record(new File(files, "saved.txt"), "saved", "Save");
    LocalState[] states = manager.getLocalHistory(saved);
    assertEquals(Collections.singletonList("Save"), HostSupport.descriptions(states));
    assertTrue(states[0].getDataURL().getPath().startsWith(new File(System.getProperty("ide.system.dir"), ".history").getPath()));
    assertEquals("saved", HostSupport.read(states[0].getDataURL()));

    File file = new File(files, "initial.txt");
    URL url = HostSupport.write(file, "initial");
    // Asking twice with no change on disk leaves a single initial state.
    manager.persistInitialState(new URL[] { url });
    manager.persistInitialState(new URL[] { url });
    assertEquals(Collections.singletonList("Initial state"), HostSupport.descriptions(manager.getLocalHistory(url)));
    // Only once the file's modification time has moved on does a further call record a second
    // revision; the sleep keeps the new time apart from the old.
    Thread.sleep(20);
    file.setLastModified(System.currentTimeMillis());
    manager.persistInitialState(new URL[] { url });
    assertEquals(2, manager.getLocalHistory(url).length);
  }

  @Test
  public void browsingGivesBackWhatWasRecorded() throws Exception {
    File file = new File(files, "browse.txt");
    HostSupport.record(file, "one", "First");
    URL url = HostSupport.record(file, "two", "Second");
    assertTrue(manager.hasLocalHistory(url));
    LocalState[] byUrl = manager.getLocalHistory(url);
    // Revisions come back oldest first.
    assertEquals(Arrays.asList("First", "Second"), HostSupport.descriptions(byUrl));
    assertEquals("one", HostSupport.read(byUrl[0].getDataURL()));
    // Looking up by the node id gives the same states as by URL, and the last state is the newest
    // one.
    assertEquals(Arrays.asList(byUrl), Arrays.asList(manager.getLocalHistory(byUrl[0].getNodeId())));
    assertEquals(byUrl[1], manager.getLastState(byUrl[0].getNodeId()));
    // Given the text "1", getLocalHistory returns an empty array rather than null.
    assertEquals(0, manager.getLocalHistory("1").length);
  }

  @Test
  public void restoreInPlacePutsTheOlderContentBack() throws Exception {
    File file = new File(files, "restore.txt");
    HostSupport.record(file, "older", "Save");
    URL url = HostSupport.record(file, "newer", "Save");
    LocalState older = manager.getLocalHistory(url)[0];
    // Restoring copies the older content back and records a further revision described after the
    // restored one's date.
    manager.restore(new LocalState[] { older }, new Context());
    assertEquals("older", HostSupport.read(url));
    LocalState[] states = manager.getLocalHistory(url);
    assertEquals(restoredFrom(older), states[states.length - 1].getDescription());
  }

  @Test
  public void renamesCarryTheHistoryAndCanBeUndone() throws Exception {
    final URL oldUrl = HostSupport.record(new File(files, "before.txt"), "first", "Save");
    final URL newUrl = URLFactory.newFileURL(new File(files, "after.txt").getPath());
    Context context = HostSupport.rename(oldUrl, newUrl);
    // After a rename the history is found under the new URL; the revision keeps the old URL as its
    // state URL and takes the new one as its node URL.
    LocalState[] states = manager.getLocalHistory(newUrl);
    assertEquals(1, states.length);
    assertEquals(oldUrl, states[0].getStateURL());
    assertEquals(newUrl, states[0].getNodeURL());

    // Restoring with rename, run through the command processor with the revision in the context,
    // moves the file back to its old name with its old content and points every revision at the
    // old URL.
    HistoryContext.setLocalState(context, states[0]);
    CommandProcessor.getInstance().invoke(createRestoreRename(context));
    assertFalse(new File(newUrl.getPath()).exists());
    assertEquals("first", HostSupport.read(oldUrl));
    states = manager.getLocalHistory(oldUrl);
    assertEquals(restoredFrom(states[0]), states[states.length - 1].getDescription());
    for (LocalState state : states) {
      assertEquals(oldUrl, state.getNodeURL());
    }
    // A plain restore then overwrites a later edit under the old name.
    HostSupport.write(new File(oldUrl.getPath()), "second");
    manager.restore(new LocalState[] { states[0] }, new Context());
    assertEquals("first", HostSupport.read(oldUrl));

    HistoryContext.setLocalState(context, states[0]);
    // With the file already at its old name, a second restore with rename fails with the command's
    // message.
    try {
      CommandProcessor.getInstance().invoke(createRestoreRename(context));
      fail();
    } catch (Exception e) {
      assertEquals("Object has not been renamed.", e.getMessage());
    }

    // A revision of the old name, restored there after another rename, takes the node back with it.
    HostSupport.rename(oldUrl, newUrl);
    manager.restore(new LocalState[] { states[0] }, new Context());
    assertEquals(oldUrl, manager.getLastState(states[0].getNodeId()).getNodeURL());
  }

  /**
   * Creates the command from its meta class, as the IDE does, bound to the given context.
   */
  private static RestoreHistoryRenameCommand createRestoreRename(Context context) {
    MetaClass meta = new MetaClass(LocalHistoryJobsTest.class.getClassLoader(), RestoreHistoryRenameCommand.class.getName());
    return (RestoreHistoryRenameCommand)CommandProcessor.createCommandFromMeta(meta, context);
  }

  @Test
  public void deletedFilesAreListedAndRestored() throws Exception {
    File folder = new File(files, "deletions");
    folder.mkdirs();
    File file = new File(folder, "gone.txt");
    final URL url = HostSupport.record(file, "kept", "Save");
    // Deleting the file and dropping its cached node lets the folder list it as a deletion, and
    // its last state restores the content.
    file.delete();
    NodeFactory.uncache(url);
    Object[] deletions = manager.getDeletions(URLFactory.newDirURL(folder.getPath()));
    assertEquals(1, deletions.length);
    final LocalState last = manager.getLastState(deletions[0]);
    manager.restore(new LocalState[] { last }, new Context());
    assertEquals("kept", HostSupport.read(url));

    // With a file at the URL again, the restore reports that it exists and leaves the file
    // unchanged.
    NodeFactory.uncache(url);
    HostSupport.write(file, "changed");
    String unconfirmed = HostSupport.stderrOf(() -> manager.restore(new LocalState[] { last }, new Context()));
    assertTrue(unconfirmed, unconfirmed.contains("exists"));
    assertEquals("changed", HostSupport.read(url));

    // Once the node is loaded, the restore refuses and asks for the file to be closed first.
    NodeFactory.findOrCreate(url);
    String open = HostSupport.stderrOf(() -> manager.restore(new LocalState[] { last }, new Context()));
    assertTrue(open, open.contains("Close it first"));
    assertEquals("changed", HostSupport.read(url));
  }

  @Test
  public void clearRemovesTheHistoryAndFreesTheId() throws Exception {
    File file = new File(files, "clear.txt");
    HostSupport.record(file, "one", "Save");
    URL url = HostSupport.record(file, "two", "Save");
    LocalState[] states = manager.getLocalHistory(url);
    File historyFolder = new File(states[0].getDataURL().getPath()).getParentFile();
    // Clearing removes the folder that holds the revisions and frees the node id, which the next
    // newly recorded file receives.
    manager.clear(new URL[] { url });
    assertFalse(historyFolder.exists());
    assertEquals(0, manager.getLocalHistory(states[0].getNodeId()).length);
    URL next = HostSupport.record(new File(files, "next.txt"), "next", "Save");
    assertEquals(states[0].getNodeId(), manager.getLocalHistory(next)[0].getNodeId());

    // Clearing the new name of a renamed file keeps the id that the old name's revisions still use.
    URL moved = HostSupport.record(new File(files, "clear-old.txt"), "old", "Save");
    URL kept = URLFactory.newFileURL(new File(files, "clear-new.txt").getPath());
    HostSupport.rename(moved, kept);
    HostSupport.record(new File(kept.getPath()), "new", "Save");
    manager.clear(new URL[] { kept });
    // The next new file therefore starts with just its own revision rather than sharing the id the
    // old name still uses.
    assertEquals(1, manager.getLocalHistory(HostSupport.record(new File(files, "other.txt"), "other", "Save")).length);
  }

  @Test
  public void menuRuleHoldsForAHistoriedNode() throws Exception {
    Context context = new Context();
    ContextHasLocalHistory rule = new ContextHasLocalHistory();
    // With no node in the context the rule fails; a node for a historied file makes it hold.
    assertFalse(rule.evaluate(new RuleEvaluationContext(context), null));
    context.setNode(NodeFactory.findOrCreate(HostSupport.write(new File(files, "rule.txt"), "text")));
    assertTrue(rule.evaluate(new RuleEvaluationContext(context), null));
  }

  @Test
  public void translationsInEnglish() {
    // Both texts resolve to their English form.
    assertEquals("Restored From Revision x", IdeHistoryArb.format(IdeHistoryArb.RESTORED_FROM, "x"));
    assertEquals("Changes take effect after a restart", Bundle.get("HISTORY_OPTIONS_RESTART"));
  }

  @Test
  public void failedRestoreTellsTheUser() throws Exception {
    final URL url = HostSupport.record(new File(files, "failed.txt"), "text", "Save");
    final LocalState state = manager.getLocalHistory(url)[0];
    // Clearing after taking the state leaves it pointing at data that is gone, so the restore
    // reports the failure on standard error.
    manager.clear(new URL[] { url });
    String message = HostSupport.stderrOf(() -> manager.restore(new LocalState[] { state }, new Context()));
    assertTrue(message, message.contains("Could not restore"));
  }
}
