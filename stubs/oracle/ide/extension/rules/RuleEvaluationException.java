// Stand-in for the host IDE: a rule that cannot be evaluated.
package oracle.ide.extension.rules;

public class RuleEvaluationException extends Exception {
}
