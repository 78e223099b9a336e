// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.expressions;

import org.alrera.ocl.core.ast.utils.OclExpressionVisitorAdapter;

/**
 * A reference to a variable, whose value is read from the variable table in use.
 */
public class VariableExp extends OclExpression {
    private final Variable variable;

    public VariableExp(Variable variable) {
        super(variable.getType());
        this.variable = variable;
    }

    public Variable getVariable() {
        return variable;
    }

    @Override
    public <R, A> R accept(OclExpressionVisitorAdapter<R, A> visitor, A argument) {
        return visitor.visit(this, argument);
    }

    @Override
    public String toString() {
        return variable.getName();
    }
}
