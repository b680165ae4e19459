// Stand-in for the host IDE: tells which node class opens a URL.
package oracle.ide.model;

import java.net.URL;

import oracle.ide.net.URLFileSystem;

public final class Recognizer {
  private Recognizer() {
  }

  /** TextNode for a file, null for a folder. */
  public static Class<? extends Node> recognizeURL(URL url) {
    return URLFileSystem.isDirectory(url) ? null : TextNode.class;
  }
}
