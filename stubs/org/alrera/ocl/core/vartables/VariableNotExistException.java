// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.vartables;

/**
 * A variable was read, set or removed under a name that the table does not hold.
 */
public class VariableNotExistException extends RuntimeException {

    private static final long serialVersionUID = 1;

    public VariableNotExistException(String varName) {
        super("Variable '" + varName + "' does not exist");
    }
}
