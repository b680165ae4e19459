// Stand-in for the host IDE: told when values of a HashStructure change.
package oracle.javatools.data;

public interface StructureChangeListener {
  void structureValuesChanged(StructureChangeEvent event);
}
