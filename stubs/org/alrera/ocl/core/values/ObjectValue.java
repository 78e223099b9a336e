// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.values;

import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.UmlObject;

/**
 * The value of an object, typed by the object's class.
 */
public class ObjectValue<ID> extends OclValue<UmlObject<ID>> {

    public ObjectValue(UmlObject<ID> object) {
        super(object.getUmlClass(), object);
    }

    @Override
    public UmlClass getType() {
        return (UmlClass) super.getType();
    }
}
