package org.alrera.sdao.core.exceptions;

import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.sdao.core.DefaultSdaoTransaction;

/**
 * Represents an error produced due to a delete action of an object which is
 * not subtype of the object place holder.
 *
 */
public class IncorrectDeleteActionException extends IncorrectSdaoActionException {

    private static final long serialVersionUID = 1;

    /**
     * Expression denoting the object whose deletion was rejected, not its evaluated value. The
     * transaction is held by the superclass.
     */
    private final OclExpression objectToDelete;

    public IncorrectDeleteActionException(OclExpression objectToDelete,
                                          DefaultSdaoTransaction trans,
                                          String message) {
        super(trans, message);
        this.objectToDelete = objectToDelete;
    }

    public OclExpression getObjectToDelete() {
        return objectToDelete;
    }

}
