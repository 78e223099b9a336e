// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.vartables;

/**
 * A variable was created under a name that the table already holds.
 */
public class VariableAlreadyExistException extends RuntimeException {

    private static final long serialVersionUID = 1;

    public VariableAlreadyExistException(String varName) {
        super("Variable '" + varName + "' already exists");
    }
}
