// Stand-in for the host IDE: reads and writes int arrays.
package oracle.javatools.assembly;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class IntArrayFactory extends ObjectFactory {
  public static final IntArrayFactory INT_ARRAY_FACTORY = new IntArrayFactory();

  protected Object assembleImpl(DataInput in) throws IOException {
    int[] values = new int[in.readInt()];
    for (int i = 0; i < values.length; i++) {
      values[i] = in.readInt();
    }
    return values;
  }

  protected void disassembleImpl(Object object, DataOutput out) throws IOException {
    int[] values = (int[])object;
    out.writeInt(values.length);
    for (int value : values) {
      out.writeInt(value);
    }
  }
}
