// Stand-in for the host IDE: reads and writes strings.
package oracle.javatools.assembly;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class StringFactory extends ObjectFactory {
  public static final StringFactory STRING_FACTORY = new StringFactory();

  protected Object assembleImpl(DataInput in) throws IOException {
    return in.readUTF();
  }

  protected void disassembleImpl(Object object, DataOutput out) throws IOException {
    out.writeUTF((String)object);
  }
}
