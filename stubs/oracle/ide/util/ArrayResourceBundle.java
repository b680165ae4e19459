// Stand-in for the host IDE: a resource bundle whose keys are the indexes of an array.
package oracle.ide.util;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

public abstract class ArrayResourceBundle extends ResourceBundle {
  protected abstract Object[] getContents();

  /** The entry at index, from this bundle or else from its parent. */
  private Object get(int index) {
    Object[] contents = getContents();
    if ((index < contents.length) && (contents[index] != null)) {
      return contents[index];
    }
    return (parent instanceof ArrayResourceBundle) ? ((ArrayResourceBundle)parent).get(index) : null;
  }

  protected Object handleGetObject(String key) {
    return get(Integer.parseInt(key));
  }

  public Enumeration<String> getKeys() {
    return Collections.emptyEnumeration();
  }

  public String getStringImpl(int index) {
    return (String)get(index);
  }

  public char getCharImpl(int index) {
    return getStringImpl(index).charAt(0);
  }

  public Integer getIntegerImpl(int index) {
    return (Integer)get(index);
  }

  public String formatImpl(int index, Object... arguments) {
    return MessageFormat.format(getStringImpl(index), arguments);
  }
}
