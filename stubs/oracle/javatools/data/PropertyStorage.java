// Stand-in for the host IDE: anything that keeps properties in a HashStructure.
package oracle.javatools.data;

public interface PropertyStorage {
  HashStructure getProperties();
}
