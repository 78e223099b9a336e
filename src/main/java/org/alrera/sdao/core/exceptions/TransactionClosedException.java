package org.alrera.sdao.core.exceptions;

/**
 * Sda Transaction is already close.
 *
 */
public class TransactionClosedException extends IllegalStateException {

    private static final long serialVersionUID = 1;

    /**
     * Extends IllegalStateException, so generic state-error handlers also catch it.
     */
    public TransactionClosedException() {
        super("Sda Transaction is already close");
    }

}
