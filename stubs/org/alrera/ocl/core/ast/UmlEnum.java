// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast;

/**
 * An enumeration of the model: a class whose instances are its literals, not created objects.
 */
public class UmlEnum extends UmlClass {

    public UmlEnum(String path, Object... annotations) {
        super(path, annotations);
    }
}
