// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.expressions;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.utils.OclExpressionVisitorAdapter;

/**
 * Reads an attribute of the object that the source evaluates to.
 */
public class AttributeCallExp extends FeatureCallExp {

    public AttributeCallExp(OclExpression source, Property attribute) {
        super(source, attribute);
    }

    public Property getReferredAttribute() {
        return property;
    }

    @Override
    public <R, A> R accept(OclExpressionVisitorAdapter<R, A> visitor, A argument) {
        return visitor.visit(this, argument);
    }
}
