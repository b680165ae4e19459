// Stand-in for the host IDE: a condition that a menu rule evaluates.
package oracle.ide.extension.rules;

import java.util.Map;

public abstract class RuleFunction {
  public abstract boolean evaluate(RuleEvaluationContext context, Map<String, RuleFunctionParameter> parameters)
    throws RuleEvaluationException;
}
