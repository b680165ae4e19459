package oracle.ide.localhistory.res;

/**
 * English translation for {@link Bundle}.
 */
public class Bundle_en extends Bundle {
}
