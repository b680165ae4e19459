// Stand-in for the host IDE: a page of the options dialog.
package oracle.ide.panels;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel {
  /** Called when the page is shown. */
  public void onEntry(TraversableContext context) {
  }

  /** Called when the page is left, to store what it shows. */
  public void onExit(TraversableContext context) {
  }
}
