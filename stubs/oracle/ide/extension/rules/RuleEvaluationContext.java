// Stand-in for the host IDE: what a rule is evaluated on.
package oracle.ide.extension.rules;

import oracle.ide.Context;

public class RuleEvaluationContext {
  private final Context _context;

  public RuleEvaluationContext(Context context) {
    _context = context;
  }

  public Context getIdeContext() {
    return _context;
  }
}
