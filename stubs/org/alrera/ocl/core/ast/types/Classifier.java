// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.types;

import org.alrera.ocl.core.ast.Element;

/**
 * A type of the model. A plain instance serves as a primitive type (Boolean, String...); it
 * conforms only to itself.
 */
public class Classifier extends Element {

    public Classifier(String name) {
        super(name);
    }

    public boolean conformsTo(Classifier other) {
        return this == other;
    }
}
