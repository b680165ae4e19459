// Stand-in for the host IDE: an AssemblyFactory over data streams.
package oracle.javatools.assembly;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ObjectFactory implements AssemblyFactory {
  public Object assemble(byte[] data) throws AssemblyException {
    if (data == null) {
      throw new AssemblyException(new IOException("no record"));
    }
    return assemble(new DataInputStream(new ByteArrayInputStream(data)));
  }

  public byte[] disassemble(Object object) throws AssemblyException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    disassemble(object, new DataOutputStream(bytes));
    return bytes.toByteArray();
  }

  public Object assemble(DataInput in) throws AssemblyException {
    try {
      return assembleImpl(in);
    } catch (IOException | RuntimeException e) {
      throw new AssemblyException(e);
    }
  }

  public void disassemble(Object object, DataOutput out) throws AssemblyException {
    try {
      disassembleImpl(object, out);
    } catch (IOException | RuntimeException e) {
      throw new AssemblyException(e);
    }
  }

  protected abstract Object assembleImpl(DataInput in) throws IOException, AssemblyException;

  protected abstract void disassembleImpl(Object object, DataOutput out) throws IOException, AssemblyException;
}
