import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import oracle.ide.Context;
import oracle.ide.cmd.RenameCommand;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.history.HistoryManager;
import oracle.ide.history.LocalState;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.ideimpl.history.HistoryManagerImpl2;

/** Test support: a fresh folder under target/work holding the IDE's system folder and the files. */
final class HostSupport {
  private HostSupport() {
  }

  /** Wipes target/work/name, points ide.system.dir into it and returns its folder for files. */
  static File prepare(String name) throws IOException {
    File root = new File("target/work/" + name).getAbsoluteFile();
    if (root.exists()) {
      try (Stream<java.nio.file.Path> paths = Files.walk(root.toPath())) {
        // Deepest paths go first, since File.delete removes a folder only once it is empty.
        paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
      }
    }
    // This must precede the start, so the extension's store and its .history data land under this
    // run's folder.
    System.setProperty("ide.system.dir", new File(root, "system").getPath());
    File files = new File(root, "files");
    files.mkdirs();
    return files;
  }

  /** Prepares the folder and starts the extension as the example host does. */
  static File start(String name) throws IOException {
    File files = prepare(name);
    LocalHistoryExample.start();
    return files;
  }

  static HistoryManagerImpl2 manager() {
    return (HistoryManagerImpl2)HistoryManager.getHistoryManager();
  }

  static URL write(File file, String content) throws IOException {
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return URLFactory.newFileURL(file.getPath());
  }

  /** Writes content and records it, on a millisecond of its own so that no revision replaces another. */
  static URL record(File file, String content, String action) throws Exception {
    URL url = write(file, content);
    // A pause on each side keeps this revision's millisecond apart from the ones recorded just
    // before and just after it.
    Thread.sleep(5);
    manager().persist(new URL[] { url }, action);
    Thread.sleep(5);
    return url;
  }

  /** Renames the file of from to to with the host's rename command; returns the command's context. */
  static Context rename(URL from, final URL to) throws Exception {
    Context context = new Context();
    context.setNode(NodeFactory.findOrCreate(from));
    RenameCommand rename = new RenameCommand() {
      // This replaces the save dialog: the target URL is given instead of asked for.
      protected boolean saveFileDlgOK(Context ctx, Node doc, String title) {
        return approveNewURL(to);
      }
    };
    rename.setContext(context);
    CommandProcessor.getInstance().invoke(rename);
    return context;
  }

  static String read(URL url) throws IOException {
    return new String(Files.readAllBytes(new File(url.getPath()).toPath()), StandardCharsets.UTF_8);
  }

  static List<String> descriptions(LocalState[] states) {
    List<String> descriptions = new ArrayList<String>();
    for (LocalState state : states) {
      descriptions.add(state.getDescription());
    }
    return descriptions;
  }

  interface Action {
    void run() throws Exception;
  }

  /** What action printed to standard error, where the host's message dialogs write without a display. */
  static String stderrOf(Action action) throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush is on, and the charset is the same one that toString decodes with below.
    System.setErr(new PrintStream(bytes, true, "UTF-8"));
    try {
      action.run();
    } finally {
      // Standard error is restored in finally, so a failing action still gives it back.
      System.setErr(err);
    }
    return bytes.toString("UTF-8");
  }
}
