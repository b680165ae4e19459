// Stand-in for the host IDE: reads an element whose text names a class.
package javax.ide.extension;

import javax.ide.util.MetaClass;

public abstract class MetaClassVisitor extends ElementVisitor {
  public void end(ElementEndContext context) {
    ClassLoader loader = ExtensionRegistry.getExtensionRegistry().getClassLoader(null);
    metaClass(context, new MetaClass(loader, context.getText().trim()));
  }

  protected abstract void metaClass(ElementContext context, MetaClass metaClass);
}
