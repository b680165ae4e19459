// Stand-in for the host IDE: reads every META-INF/extension.xml on the class path.
package javax.ide.extension;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ExtensionRegistry {
  private static ExtensionRegistry _registry;
  private final List<Document> _manifests = new ArrayList<Document>();

  private ExtensionRegistry() throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    for (URL url : Collections.list(getClassLoader(null).getResources("META-INF/extension.xml"))) {
      try (InputStream in = url.openStream()) {
        _manifests.add(factory.newDocumentBuilder().parse(in));
      }
    }
  }

  public static synchronized ExtensionRegistry getExtensionRegistry() {
    if (_registry == null) {
      try {
        _registry = new ExtensionRegistry();
      } catch (Exception e) {
        throw new IllegalStateException("Cannot read the extension manifests", e);
      }
    }
    return _registry;
  }

  /** Every extension is loaded by the class loader of the host. */
  public ClassLoader getClassLoader(String extensionId) {
    return ExtensionRegistry.class.getClassLoader();
  }

  public DeferredElementVisitorHook getHook(ElementName name) {
    List<Element> elements = new ArrayList<Element>();
    for (Document manifest : _manifests) {
      NodeList list = manifest.getElementsByTagNameNS(name.getNamespaceURI(), name.getLocalName());
      for (int i = 0; i < list.getLength(); i++) {
        elements.add((Element)list.item(i));
      }
    }
    return new DeferredElementVisitorHook(elements);
  }
}
