// Stand-in for the host IDE: the qualified name of a manifest element.
package javax.ide.extension;

public final class ElementName {
  private final String _namespaceURI;
  private final String _localName;

  public ElementName(String namespaceURI, String localName) {
    _namespaceURI = namespaceURI;
    _localName = localName;
  }

  public String getNamespaceURI() {
    return _namespaceURI;
  }

  public String getLocalName() {
    return _localName;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ElementName)) {
      return false;
    }
    ElementName other = (ElementName)o;
    return _localName.equals(other._localName) && String.valueOf(_namespaceURI).equals(String.valueOf(other._namespaceURI));
  }

  public int hashCode() {
    return _localName.hashCode();
  }
}
