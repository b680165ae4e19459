/*
 * Handles one historian-hook extension element and turns it into a HistorianRegistration. start
 * registers a child visitor for each of the three child elements and puts a new registration into
 * the scope data; each child visitor resolves its class to a MetaClass and stores it on that
 * shared registration. end reads the filled registration back and passes it to
 * HistorianRegistrations.register. The child visitors depend on start having stored the
 * registration first, or their lookup returns null.
 */
package oracle.ideimpl.history;

import javax.ide.extension.ElementContext;
import javax.ide.extension.ElementEndContext;
import javax.ide.extension.ElementName;
import javax.ide.extension.ElementStartContext;
import javax.ide.extension.ElementVisitor;
import javax.ide.extension.MetaClassVisitor;
import javax.ide.util.MetaClass;

public class HistorianHandler extends ElementVisitor {

  private static final String NS = "http://xmlns.oracle.com/ide/extension";

  public static final ElementName NAME = new ElementName(NS, "historian-hook");

  private static final ElementName HISTORIAN_CLASS =
    new ElementName(NS, "historian-class");

  private static final ElementName NODE_CLASS =
    new ElementName(NS, "node-class");

  private static final ElementName RESTORE_HELPER_CLASS =
    new ElementName(NS, "restore-helper-class");

  /**
   * One visitor instance per child element kind is reused for every historian-hook element this
   * handler visits.
   */
  private final ElementVisitor _historianClassHandler =
    new HistorianClassHandler();
  private final ElementVisitor _nodeClassHandler = new NodeClassHandler();

  private final ElementVisitor _restoreHelperHandler =
    new RestoreHelperHandler();

  private static final String KEY_SCOPE_REGISTRATION =
    "oide_historian_registration";

  public HistorianHandler() {
  }

  public final void start(ElementStartContext context) {
    context.registerChildVisitor(HISTORIAN_CLASS, _historianClassHandler);
    context.registerChildVisitor(NODE_CLASS, _nodeClassHandler);
    context.registerChildVisitor(RESTORE_HELPER_CLASS, _restoreHelperHandler);
    // A fixed key lets the child visitors, which get their own context, find the same registration
    // object through getScopeData.
    context.getScopeData().put(KEY_SCOPE_REGISTRATION,
                               new HistorianRegistration());
  }

  public final void end(ElementEndContext context) {
    HistorianRegistration registration =
(HistorianRegistration) context.getScopeData().get(KEY_SCOPE_REGISTRATION);
    // A child element that never appeared leaves its class null, and the registration is still
    // handed on.
    HistorianRegistrations.register(registration);
  }

  /**
   * The three inner visitors differ only in which setter of the shared registration receives the
   * MetaClass.
   */
  private final class HistorianClassHandler extends MetaClassVisitor {
    protected void metaClass(ElementContext context, MetaClass mc) {
      HistorianRegistration registration =
(HistorianRegistration) context.getScopeData().get(KEY_SCOPE_REGISTRATION);
      registration.setHistorianClass(mc);
    }
  }

  private final class NodeClassHandler extends MetaClassVisitor {
    protected void metaClass(ElementContext context, MetaClass mc) {
      HistorianRegistration registration =
(HistorianRegistration) context.getScopeData().get(KEY_SCOPE_REGISTRATION);
      registration.setNodeClass(mc);
    }
  }
  
  private final class RestoreHelperHandler extends MetaClassVisitor {
    protected void metaClass(ElementContext context, MetaClass mc) {
      HistorianRegistration registration =
(HistorianRegistration) context.getScopeData().get(KEY_SCOPE_REGISTRATION);
      registration.setRestoreHelperClass(mc);
    }
  }
}
