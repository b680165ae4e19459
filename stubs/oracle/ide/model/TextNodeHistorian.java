// Stand-in for the host IDE: the historian of text documents.
package oracle.ide.model;

import oracle.ide.history.Historian;

public class TextNodeHistorian extends Historian {
}
