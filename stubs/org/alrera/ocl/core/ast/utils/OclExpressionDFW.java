// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.utils;

import org.alrera.ocl.core.ast.expressions.AssociationEndCallExp;
import org.alrera.ocl.core.ast.expressions.AttributeCallExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;

/**
 * Walks an expression depth first: a property call's source is walked before the call's post hook
 * runs.
 */
public abstract class OclExpressionDFW<A> extends OclExpressionVisitorAdapter<Void, A> {

    @Override
    protected Void visitOclExpression(OclExpression exp, A argument) {
        return null;
    }

    @Override
    public Void visit(AttributeCallExp exp, A argument) {
        exp.getSource().accept(this, argument);
        postAttributeCallExp(exp, argument);
        return null;
    }

    @Override
    public Void visit(AssociationEndCallExp exp, A argument) {
        exp.getSource().accept(this, argument);
        postAssociationEndClassCallExp(exp, argument);
        return null;
    }

    protected void postAttributeCallExp(AttributeCallExp exp, A argument) {
    }

    protected void postAssociationEndClassCallExp(AssociationEndCallExp exp, A argument) {
    }
}
