// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.exceptions;

import org.alrera.ocl.core.ast.expressions.OclExpression;

/**
 * An expression could not be evaluated.
 */
public class OclEvaluationException extends RuntimeException {

    private static final long serialVersionUID = 1;

    private final transient OclExpression expression;

    public OclEvaluationException(OclExpression expression) {
        super("Cannot evaluate " + expression);
        this.expression = expression;
    }

    public OclEvaluationException(OclExpression expression, Throwable cause) {
        super("Cannot evaluate " + expression, cause);
        this.expression = expression;
    }

    public OclExpression getExpression() {
        return expression;
    }
}
