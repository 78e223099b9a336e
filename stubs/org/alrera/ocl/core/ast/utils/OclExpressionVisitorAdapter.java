// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.utils;

import org.alrera.ocl.core.ast.expressions.AssociationEndCallExp;
import org.alrera.ocl.core.ast.expressions.AttributeCallExp;
import org.alrera.ocl.core.ast.expressions.LiteralExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.expressions.VariableExp;

/**
 * A visitor with a method per expression kind; each one falls back to visitOclExpression.
 *
 * @param <R> the result of a visit
 * @param <A> the argument handed to each visit
 */
public abstract class OclExpressionVisitorAdapter<R, A> {

    protected abstract R visitOclExpression(OclExpression exp, A argument);

    public R visit(AttributeCallExp exp, A argument) {
        return visitOclExpression(exp, argument);
    }

    public R visit(AssociationEndCallExp exp, A argument) {
        return visitOclExpression(exp, argument);
    }

    public R visit(VariableExp exp, A argument) {
        return visitOclExpression(exp, argument);
    }

    public R visit(LiteralExp exp, A argument) {
        return visitOclExpression(exp, argument);
    }
}
