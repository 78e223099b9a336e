// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.expressions;

import org.alrera.ocl.core.ast.utils.OclExpressionVisitorAdapter;
import org.alrera.ocl.core.values.OclValue;

/**
 * A constant value, known statically.
 */
public class LiteralExp extends OclExpression {
    private final OclValue<?> value;

    public LiteralExp(OclValue<?> value) {
        super(value.getType());
        this.value = value;
    }

    @Override
    public OclValue<?> getStaticEvaluation() {
        return value;
    }

    @Override
    public <R, A> R accept(OclExpressionVisitorAdapter<R, A> visitor, A argument) {
        return visitor.visit(this, argument);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
