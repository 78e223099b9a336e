package org.alrera.sdao.core.exceptions;

import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.sdao.core.DefaultSdaoTransaction;

/**
 * Represents an error produced due to a create action of an object which is
 * not subtype of the object place holder.
 *
 */
public class IncorrectCreateActionException extends IncorrectSdaoActionException {

    private static final long serialVersionUID = 1;

    /**
     * The class whose instantiation was rejected, kept so a handler can report it alongside the
     * transaction held by the superclass.
     */
    private final UmlClass classToInstanciate;

    public IncorrectCreateActionException(UmlClass classToInstanciate,
                                          DefaultSdaoTransaction transaction,
                                          String message) {
        super(transaction, message);
        this.classToInstanciate = classToInstanciate;
    }

    public UmlClass getClassToInstanciate() {
        return classToInstanciate;
    }

}
