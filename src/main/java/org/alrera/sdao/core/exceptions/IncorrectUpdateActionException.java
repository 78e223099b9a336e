package org.alrera.sdao.core.exceptions;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.sdao.core.DefaultSdaoTransaction;
import org.alrera.sdao.core.UpdateType;

/**
 * Represents an error produced due to an update value action of an object value
 * which cannot replace the old value of the attribute. Usually, this is the
 * type of the new value is not a supertype of the of the object propperty
 * type.
 *
 */
public class IncorrectUpdateActionException extends IncorrectSdaoActionException {

    private static final long serialVersionUID = 1;

    /**
     * The target object and the value are kept as expressions, not evaluated values, so the report
     * shows what the caller wrote.
     */
    private final OclExpression object;
    private final Property prop;
    private final OclExpression value;
    /**
     * Tells whether the rejected update was a plain SET or an ADD or REMOVE on a collection, which
     * decides how value is to be read.
     */
    private final UpdateType updateType;

    /**
     * Construct a new object instance to explain the update exception.
     *
     * @param object {@link OclExpression} which points to the object with an
     * erroneous update value.
     * @param prop {@link Property} of the <code>object</code> object with an
     * erroneous update value.
     * @param value the new value that the <code>object</code> object will keep
     * in the <code>prop</code> property.
     * @param updateType the type of update that was trying to done.
     * @param trans {@link DefaultSdaoTransaction} where this exception has been
     * thrown.
     * @param message the detail message.
     */
    public IncorrectUpdateActionException(OclExpression object,
                                          Property prop,
                                          OclExpression value,
                                          UpdateType updateType,
                                          DefaultSdaoTransaction trans,
                                          String message) {
        // All fields are final and set only here. Any of them is null if the thrower passes null.
        super(trans, message);
        this.object = object;
        this.prop = prop;
        this.value = value;
        this.updateType = updateType;
    }

    public OclExpression getObject() {
        return object;
    }

    public Property getProp() {
        return prop;
    }

    public OclExpression getValue() {
        return value;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

}
