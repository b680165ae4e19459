/*
 * Rule function that is true when the node in the current IDE context has local history.
 */
package oracle.ideimpl.history.rules;

import java.util.Map;

import oracle.ide.extension.rules.RuleEvaluationContext;
import oracle.ide.extension.rules.RuleEvaluationException;
import oracle.ide.extension.rules.RuleFunction;
import oracle.ide.extension.rules.RuleFunctionParameter;
import oracle.ide.history.HistoryManager;
import oracle.ide.model.Node;
import oracle.ide.util.Assert;

public class ContextHasLocalHistory extends RuleFunction {
  /**
   * Returns false, after printing an assertion message, when the context has no node or no history
   * manager is available; otherwise the history manager decides through isHistoried.
   */
  public boolean evaluate(RuleEvaluationContext ruleContext, 
                          Map<String, RuleFunctionParameter> parameters)
      throws RuleEvaluationException {

    Node node = ruleContext.getIdeContext().getNode();
    if (node == null) {
      Assert.print("ContextHasLocalHistory: node is null");
      return(false);
    }

    HistoryManager manager = HistoryManager.getHistoryManager();
    if (manager == null) {
      Assert.print("ContextHasLocalHistory: manager is null");
      return(false);
    }

    return(manager.isHistoried(node));
  }

}
