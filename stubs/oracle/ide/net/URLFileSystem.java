// Stand-in for the host IDE: file operations on file: URLs.
package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class URLFileSystem {
  private URLFileSystem() {
  }

  /**
   * Every URL is read as a local path from its raw path part, so escapes such as %20 stay
   * undecoded, unlike the host's URLFileSystem, which also serves other URL schemes.
   */
  private static File file(URL url) {
    return new File(url.getPath());
  }

  public static URL canonicalize(URL url) {
    try {
      return URLFactory.newFileURL(file(url).getCanonicalPath());
    } catch (IOException e) {
      return url;
    }
  }

  public static void copy(URL source, URL destination) throws IOException {
    Files.copy(file(source).toPath(), file(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static boolean renameTo(URL source, URL destination) {
    return file(source).renameTo(file(destination));
  }

  public static boolean delete(URL url) {
    return file(url).delete();
  }

  public static boolean equals(URL a, URL b) {
    return (a == null) ? (b == null) : ((b != null) && a.toString().equals(b.toString()));
  }

  public static boolean exists(URL url) {
    return file(url).exists();
  }

  public static String getPlatformPathName(URL url) {
    return file(url).getPath();
  }

  /** Whether url lies inside the folder base. */
  public static boolean isBaseURLFor(URL base, URL url) {
    String folder = base.toString().endsWith("/") ? base.toString() : base + "/";
    return url.toString().startsWith(folder);
  }

  public static boolean isDirectory(URL url) {
    return file(url).isDirectory();
  }

  public static long lastModified(URL url) {
    return file(url).lastModified();
  }

  public static boolean setLastModified(URL url, long time) {
    return file(url).setLastModified(time);
  }

  public static URL[] list(URL url) {
    File[] files = file(url).listFiles();
    URL[] urls = new URL[(files == null) ? 0 : files.length];
    for (int i = 0; i < urls.length; i++) {
      urls[i] = URLFactory.newFileURL(files[i].getPath());
    }
    return urls;
  }

  public static boolean mkdirs(URL url) {
    return file(url).mkdirs();
  }
}
