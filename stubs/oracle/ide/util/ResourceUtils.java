// Stand-in for the host IDE: sets a label's text, where "&" marks the mnemonic letter.
package oracle.ide.util;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;

public final class ResourceUtils {
  private ResourceUtils() {
  }

  public static void resButton(AbstractButton button, String text) {
    button.setText(text.replace("&", ""));
    button.setMnemonic(mnemonic(text));
  }

  public static void resSpinner(JLabel label, JSpinner spinner, String text) {
    label.setText(text.replace("&", ""));
    label.setDisplayedMnemonic(mnemonic(text));
    label.setLabelFor(spinner);
  }

  private static char mnemonic(String text) {
    int index = text.indexOf('&');
    return (index >= 0 && index + 1 < text.length()) ? text.charAt(index + 1) : '\0';
  }
}
