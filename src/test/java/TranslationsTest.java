import static org.junit.Assert.assertEquals;

import java.util.Locale;

import oracle.ide.localhistory.res.Bundle;
import oracle.ide.resource.IdeHistoryArb;

import org.junit.Test;

/** The translations, in a JVM whose default locale is German before the bundles load. */
public class TranslationsTest {
  static {
    // Runs in the static initializer so German is the default locale before either bundle class
    // loads.
    Locale.setDefault(Locale.GERMAN);
  }

  @Test
  public void germanLocaleReadsTheGermanTranslations() {
    assertEquals("Wiederhergestellt aus Revision x", IdeHistoryArb.format(IdeHistoryArb.RESTORED_FROM, "x"));
    assertEquals("Änderungen, die nach dem Neustart angewendet werden", Bundle.get("HISTORY_OPTIONS_RESTART"));
  }
}
