package org.alrera.sdao.example;

import org.alrera.ocl.core.ast.Element;
import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.permission.AbstractSimpleRbacManager;
import org.alrera.sdao.core.permission.RbacAccessEnum;

/**
 * Names the variables that the example's constraints use: "user" for the caller, "self" for the
 * object accessed, "value" for the new value of a SET and "target" for the element added or removed.
 */
public class ExampleRbacManager extends AbstractSimpleRbacManager {

    private static final long serialVersionUID = 1L;

    public ExampleRbacManager(String roleName, OclValue<?> userValue) {
        super(roleName, userValue);
    }

    @Override
    public Variable getUserVariable() {
        return new Variable("user", null, Example.USER);
    }

    @Override
    public String getSourceVarId(Element resource, RbacAccessEnum accessType) {
        return "self";
    }

    @Override
    public String getValueVarId(Element resource, RbacAccessEnum accessType) {
        return "value";
    }

    @Override
    public String getTargetVarId(Element resource, RbacAccessEnum accessType) {
        return "target";
    }
}
