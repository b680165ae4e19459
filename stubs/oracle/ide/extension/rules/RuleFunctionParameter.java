// Stand-in for the host IDE: a parameter of a rule function.
package oracle.ide.extension.rules;

public class RuleFunctionParameter {
}
