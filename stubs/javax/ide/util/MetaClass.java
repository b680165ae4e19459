// Stand-in for the host IDE: a class named by a manifest, loaded only when it is used.
package javax.ide.util;

public final class MetaClass<T> {
  private final ClassLoader _loader;
  private final String _className;

  public MetaClass(ClassLoader loader, String className) {
    _loader = loader;
    _className = className;
  }

  public String getClassName() {
    return _className;
  }

  @SuppressWarnings("unchecked")
  public Class<T> toClass() throws ClassNotFoundException {
    return (Class<T>)Class.forName(_className, true, _loader);
  }

  public T newInstance() throws ReflectiveOperationException {
    return toClass().getDeclaredConstructor().newInstance();
  }

  public boolean equals(Object o) {
    return (o instanceof MetaClass) && _className.equals(((MetaClass<?>)o)._className);
  }

  public int hashCode() {
    return _className.hashCode();
  }
}
