/*
 * Lazily created singleton that collects every HistorianRegistration. Registrations that arrive
 * before the first getInstance call are buffered in a static list. That call moves them into the
 * instance and attaches a new HistorianHandler to the historian-hook deferred hook so later
 * elements get processed. One lock guards both creation and register, so none are lost in between.
 */
package oracle.ideimpl.history;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ide.extension.DeferredElementVisitorHook;
import javax.ide.extension.ExtensionRegistry;

public final class HistorianRegistrations {
  private static HistorianRegistrations _instance;
  private static final Lock _instanceLock = new ReentrantLock();
  private static List<HistorianRegistration> _deferredRegistrations =
    new ArrayList<HistorianRegistration>();

  /**
   * Copy-on-write lets getRegistrations copy the list without taking the lock while register is
   * adding to it.
   */
  private final List<HistorianRegistration> _registrations =
    new CopyOnWriteArrayList<HistorianRegistration>();

  private HistorianRegistrations() {
    super();
  }

  public static HistorianRegistrations getInstance() {
    _instanceLock.lock();
    try {
      if (_instance == null) {
        _instance = new HistorianRegistrations();
        _instance._register(_deferredRegistrations);
        // Once the instance exists, register never reaches the buffer again, because it checks
        // _instance under the same lock.
        _deferredRegistrations = null;

        DeferredElementVisitorHook hookHandler =
          (DeferredElementVisitorHook)ExtensionRegistry.getExtensionRegistry().getHook(HistorianHandler.NAME);
        hookHandler.attachElementVisitor(new HistorianHandler());
      }

      return _instance;
    } finally {
      _instanceLock.unlock();
    }
  }

  public List<HistorianRegistration> getRegistrations() {
    // Returns a snapshot, so callers can change it without touching the stored list.
    return new ArrayList<HistorianRegistration>(_registrations);
  }

  static final void register(HistorianRegistration registration) {
    _instanceLock.lock();
    try {
      if (_instance != null) {
        _instance._register(registration);
      } else {
        _deferredRegistrations.add(registration);
      }
    } finally {
      _instanceLock.unlock();
    }
  }

  private final void _register(HistorianRegistration registration) {
    _registrations.add(registration);
  }

  private final void _register(Collection<HistorianRegistration> registrations) {
    _registrations.addAll(registrations);
  }
}
