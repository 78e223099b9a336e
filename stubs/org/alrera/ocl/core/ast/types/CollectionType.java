// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.types;

/**
 * A collection of elements of one type. It conforms to a collection type whose element type its
 * own conforms to.
 */
public class CollectionType extends Classifier {
    private final Classifier elementType;

    public CollectionType(Classifier elementType) {
        super("Collection(" + elementType + ")");
        this.elementType = elementType;
    }

    public Classifier getElementType() {
        return elementType;
    }

    @Override
    public boolean conformsTo(Classifier other) {
        return other instanceof CollectionType && elementType.conformsTo(((CollectionType) other).elementType);
    }
}
