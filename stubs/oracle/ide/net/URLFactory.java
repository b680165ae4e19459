// Stand-in for the host IDE: makes URLs, file: URLs with the plain path of the file.
package oracle.ide.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class URLFactory {
  private URLFactory() {
  }

  /** The URL of spec, or null when spec is not one. */
  public static URL newURL(String spec) {
    try {
      return new URL(spec);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static URL newFileURL(String path) {
    try {
      return new URL("file", "", new File(path).getAbsolutePath().replace(File.separatorChar, '/'));
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(path, e);
    }
  }

  /** The URL of a folder, ending in "/". */
  public static URL newDirURL(String path) {
    URL url = newFileURL(path);
    return url.getPath().endsWith("/") ? url : newURL(url + "/");
  }
}
