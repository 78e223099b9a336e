// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.vartables;

import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.values.OclValue;

/**
 * Variables with their values, by name; it iterates over the names.
 */
public interface IVariableTable extends Iterable<String> {

    Variable getVariable(String varName);

    boolean exists(String varName);

    Variable createVariable(Variable var, OclValue<?> value) throws VariableAlreadyExistException;

    void setValue(String varName, OclValue<?> value) throws VariableNotExistException;

    OclValue<?> getValue(String varName) throws VariableNotExistException;

    void removeVariable(String varName) throws VariableNotExistException;
}
