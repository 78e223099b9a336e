// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.expressions;

import org.alrera.ocl.core.ast.Property;

/**
 * A call of a property on the value of a source expression.
 */
public abstract class FeatureCallExp extends OclExpression {
    private final OclExpression source;
    final Property property;

    protected FeatureCallExp(OclExpression source, Property property) {
        super(property.getType());
        this.source = source;
        this.property = property;
    }

    public OclExpression getSource() {
        return source;
    }

    @Override
    public String toString() {
        return source + "." + property;
    }
}
