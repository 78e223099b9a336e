// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.values;

import java.util.Objects;

import org.alrera.ocl.core.ast.types.Classifier;

/**
 * A value of a type; a collection value holds a java.util.List of OclValue elements. Two values
 * are equal when the values they hold are.
 */
public class OclValue<T> {
    private final Classifier type;
    private final T value;

    public OclValue(Classifier type, T value) {
        this.type = type;
        this.value = value;
    }

    public Classifier getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OclValue && Objects.equals(value, ((OclValue<?>) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
