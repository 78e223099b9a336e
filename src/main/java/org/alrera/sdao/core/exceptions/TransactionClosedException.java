package org.alrera.sdao.core.exceptions;

/**
 * Sda Transaction is already close. Extends IllegalStateException, so generic state-error
 * handlers also catch it.
 *
 */
public class TransactionClosedException extends IllegalStateException {

    private static final long serialVersionUID = 1;

    public TransactionClosedException() {
        super("Sda Transaction is already close");
    }

}
