// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast;

import java.util.Objects;

/**
 * An object of a class, known by its id. Two objects are equal when their id and class are.
 */
public class UmlObject<ID> {
    private final ID id;
    private final UmlClass umlClass;

    public UmlObject(ID id, UmlClass umlClass) {
        this.id = id;
        this.umlClass = umlClass;
    }

    public ID getId() {
        return id;
    }

    public UmlClass getUmlClass() {
        return umlClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UmlObject && Objects.equals(id, ((UmlObject<?>) other).id)
                && umlClass == ((UmlObject<?>) other).umlClass;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return umlClass + "#" + id;
    }
}
