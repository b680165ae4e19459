// Stand-in for the host IDE: loads translations from classes only.
package oracle.javatools.util;

import java.util.ResourceBundle;

public final class TranslationControl {
  private TranslationControl() {
  }

  public static ResourceBundle.Control getClassFormatTranslationControl() {
    return ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_CLASS);
  }
}
