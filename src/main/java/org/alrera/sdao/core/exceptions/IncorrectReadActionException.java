/*
 * Signals an incorrect read action and keeps the offending query expression, along with the
 * transaction and message held by IncorrectSdaoActionException; being unchecked, it need not be
 * declared by callers.
 */
package org.alrera.sdao.core.exceptions;

import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.sdao.core.DefaultSdaoTransaction;

public class IncorrectReadActionException extends IncorrectSdaoActionException {

    private static final long serialVersionUID = 1;

    private final OclExpression query;

    public IncorrectReadActionException(OclExpression query,
                                        DefaultSdaoTransaction trans,
                                        String message) {
        super(trans, message);
        this.query = query;
    }

    public OclExpression getQuery() {
        return query;
    }

}
