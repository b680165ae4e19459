// Stand-in for the host IDE: message boxes; without a display the message goes to standard error
// and a question is answered no.
package oracle.javatools.dialogs;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public final class MessageDialog {
  private MessageDialog() {
  }

  public static void information(Component parent, String message, String title, String helpTopic) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(title + ": " + message);
    } else {
      JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
  }

  public static boolean confirm(Component parent, String message, String title, String helpTopic) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(title + ": " + message + " No.");
      return false;
    }
    return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }
}
