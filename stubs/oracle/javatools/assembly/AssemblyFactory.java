// Stand-in for the host IDE: turns objects into records and back.
package oracle.javatools.assembly;

public interface AssemblyFactory {
  Object assemble(byte[] data) throws AssemblyException;

  byte[] disassemble(Object object) throws AssemblyException;
}
