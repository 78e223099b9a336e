// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.vartables;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.values.OclValue;

/**
 * The plain variable table, kept in memory in creation order.
 */
public class VariableTable implements IVariableTable {
    private final Map<String, Variable> variables = new LinkedHashMap<>();
    private final Map<String, OclValue<?>> values = new HashMap<>();

    @Override
    public Variable getVariable(String varName) {
        return variables.get(checkExists(varName));
    }

    @Override
    public boolean exists(String varName) {
        return variables.containsKey(varName);
    }

    @Override
    public Variable createVariable(Variable var, OclValue<?> value) throws VariableAlreadyExistException {
        if (exists(var.getName())) {
            throw new VariableAlreadyExistException(var.getName());
        }

        variables.put(var.getName(), var);
        values.put(var.getName(), value);
        return var;
    }

    @Override
    public void setValue(String varName, OclValue<?> value) throws VariableNotExistException {
        values.put(checkExists(varName), value);
    }

    @Override
    public OclValue<?> getValue(String varName) throws VariableNotExistException {
        return values.get(checkExists(varName));
    }

    @Override
    public void removeVariable(String varName) throws VariableNotExistException {
        variables.remove(checkExists(varName));
        values.remove(varName);
    }

    public void clear() {
        variables.clear();
        values.clear();
    }

    @Override
    public Iterator<String> iterator() {
        return variables.keySet().iterator();
    }

    private String checkExists(String varName) throws VariableNotExistException {
        if (!exists(varName)) {
            throw new VariableNotExistException(varName);
        }

        return varName;
    }
}
