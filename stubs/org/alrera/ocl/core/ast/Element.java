// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast;

/**
 * A named element of a UML model; it prints as its name.
 */
public abstract class Element {
    private final String name;

    protected Element(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
