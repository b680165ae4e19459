// Stand-in for the host IDE: diagnostic output.
package oracle.ide.util;

public final class Assert {
  private Assert() {
  }

  public static void print(String message) {
    System.err.println(message);
  }
}
