// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.expressions;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.utils.OclExpressionVisitorAdapter;

/**
 * Navigates an association end from the object that the source evaluates to.
 */
public class AssociationEndCallExp extends FeatureCallExp {

    public AssociationEndCallExp(OclExpression source, Property associationEnd) {
        super(source, associationEnd);
    }

    public Property getReferredAssociationEnd() {
        return property;
    }

    @Override
    public <R, A> R accept(OclExpressionVisitorAdapter<R, A> visitor, A argument) {
        return visitor.visit(this, argument);
    }
}
