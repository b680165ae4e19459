// Stand-in for the host IDE: a record that cannot be read or written.
package oracle.javatools.assembly;

public class AssemblyException extends Exception {
  public AssemblyException(Throwable cause) {
    super(cause);
  }
}
