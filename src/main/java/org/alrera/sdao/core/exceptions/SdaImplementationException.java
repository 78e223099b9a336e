/*
 * Unchecked exception for internal implementation errors whose four constructors mirror
 * RuntimeException's; VariableManager declares it for an invalid savepoint passed to
 * releaseSavepoint or rollback.
 */
package org.alrera.sdao.core.exceptions;

/**
 * General exception for implementation error of SDA.
 *
 */
public class SdaImplementationException extends RuntimeException {

    private static final long serialVersionUID = 1;

    public SdaImplementationException() {
    }

    public SdaImplementationException(String message) {
        super(message);
    }

    public SdaImplementationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdaImplementationException(Throwable cause) {
        super(cause);
    }

}
