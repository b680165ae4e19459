// Stand-in for the host IDE: a tree of named values whose listeners hear of each change.
package oracle.javatools.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HashStructure {
  private final Map<String, Object> _values = new HashMap<String, Object>();
  private final List<StructureChangeListener> _listeners = new CopyOnWriteArrayList<StructureChangeListener>();

  public synchronized HashStructure getOrCreateHashStructure(String name) {
    Object child = _values.get(name);
    if (!(child instanceof HashStructure)) {
      child = new HashStructure();
      _values.put(name, child);
    }
    return (HashStructure)child;
  }

  public void addStructureChangeListener(StructureChangeListener listener) {
    _listeners.add(listener);
  }

  public synchronized boolean getBoolean(String key, boolean defaultValue) {
    Object value = _values.get(key);
    return (value instanceof Boolean) ? (Boolean)value : defaultValue;
  }

  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  public synchronized int getInt(String key, int defaultValue) {
    Object value = _values.get(key);
    return (value instanceof Integer) ? (Integer)value : defaultValue;
  }

  public void putInt(String key, int value) {
    put(key, value);
  }

  private void put(String key, Object value) {
    synchronized (this) {
      if (value.equals(_values.put(key, value))) {
        return;
      }
    }
    StructureChangeEvent event = new StructureChangeEvent(this);
    for (StructureChangeListener listener : _listeners) {
      listener.structureValuesChanged(event);
    }
  }
}
