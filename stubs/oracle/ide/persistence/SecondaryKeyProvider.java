// Stand-in for the host IDE: gives a record of a NameSpace its values under other key names.
package oracle.ide.persistence;

public interface SecondaryKeyProvider {
  /** The record's value of the secondary key keyName, or null when it has none. */
  String getSecondaryKey(String keyName, byte[] record);
}
