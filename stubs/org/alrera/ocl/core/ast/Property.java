// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast;

import org.alrera.ocl.core.ast.types.Classifier;

/**
 * An attribute or association end owned by a class.
 */
public class Property extends Element {
    private final UmlClass umlClass;
    private final Classifier type;

    public Property(UmlClass umlClass, String name, Classifier type) {
        super(name);
        this.umlClass = umlClass;
        this.type = type;
    }

    public UmlClass getUmlClass() {
        return umlClass;
    }

    public Classifier getType() {
        return type;
    }

    public String getPath() {
        return umlClass.getPath() + "::" + getName();
    }
}
