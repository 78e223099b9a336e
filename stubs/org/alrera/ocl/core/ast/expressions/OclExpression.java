// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.expressions;

import org.alrera.ocl.core.ast.types.Classifier;
import org.alrera.ocl.core.ast.utils.OclExpressionVisitorAdapter;
import org.alrera.ocl.core.values.OclValue;

/**
 * An OCL expression of a type. Each kind hands itself to the visitor method for that kind.
 */
public abstract class OclExpression {
    private final Classifier type;

    protected OclExpression(Classifier type) {
        this.type = type;
    }

    public Classifier getType() {
        return type;
    }

    public abstract <R, A> R accept(OclExpressionVisitorAdapter<R, A> visitor, A argument);

    /**
     * @return the value of this expression when it is known without data, else null.
     */
    public OclValue<?> getStaticEvaluation() {
        return null;
    }
}
