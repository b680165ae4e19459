// Stand-in for the host IDE: an object that has a URL.
package oracle.ide.model;

import java.net.URL;

public interface Locatable {
  URL getURL();
}
