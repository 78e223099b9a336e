package org.alrera.sdao.core.exceptions;

import org.alrera.sdao.core.DefaultSdaoTransaction;

/**
 * Represent a fail invocation of the Sdao API. Unchecked, so callers of the API need not declare
 * it. The constructor is protected, so instances come from subclasses or this package.
 *
 */
public class IncorrectSdaoActionException extends RuntimeException {

    private static final long serialVersionUID = 1;

    private final DefaultSdaoTransaction transaction;

    /**
     * @param transaction The current transaction being executed.
     * @param message     The detail message.
     */
    protected IncorrectSdaoActionException(DefaultSdaoTransaction transaction, String message) {
        super(message);
        this.transaction = transaction;
    }

    /**
     * Return the current transaction.
     *
     * @return {@link DefaultSdaoTransaction} where this exception has been thrown.
     *
     */
    public DefaultSdaoTransaction getTransaction() {
        return transaction;
    }
}
