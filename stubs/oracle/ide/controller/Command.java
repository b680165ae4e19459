// Stand-in for the host IDE: an action of the IDE, run on a Context.
package oracle.ide.controller;

import oracle.ide.Context;

public abstract class Command {
  public static final int OK = 0;
  public static final int CANCEL = 1;

  private Context _context;

  public Context getContext() {
    return _context;
  }

  public void setContext(Context context) {
    _context = context;
  }

  public abstract int doit() throws Exception;

  public abstract String getName();
}
