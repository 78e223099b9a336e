// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.expressions;

import org.alrera.ocl.core.ast.types.Classifier;

/**
 * A variable declaration: a name and a type. This stand-in does not use the init expression.
 */
public class Variable {
    private final String name;
    private final Classifier type;

    public Variable(String name, OclExpression initExpression, Classifier type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Classifier getType() {
        return type;
    }
}
