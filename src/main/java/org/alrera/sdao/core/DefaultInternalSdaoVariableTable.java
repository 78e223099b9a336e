/*
 * Keeps variables in a wrapped VariableTable and adds snapshot savepoints. A savepoint
 * re-registers each variable of the live table, with its current value, in a fresh VariableTable.
 * Rollback clears the live table and registers every variable of the snapshot again. Commit only
 * replaces the stored snapshot that the no-argument rollback restores. The constructor snapshots
 * the empty table, so rolling back before any commit leaves the table empty. The same object
 * serves as the external SdaoVariableTable view.
 */
package org.alrera.sdao.core;

import java.util.Iterator;

import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.ocl.core.vartables.VariableAlreadyExistException;
import org.alrera.ocl.core.vartables.VariableNotExistException;
import org.alrera.ocl.core.vartables.VariableTable;

public final class DefaultInternalSdaoVariableTable implements InternalSdaoVariableTable<DefaultInternalSdaoVariableTable.Savepoint>, SdaoVariableTable {
    private VariableTable varTable;
    private DefaultInternalSdaoVariableTable.Savepoint lastCommitedSavepoint;

    public DefaultInternalSdaoVariableTable() {
        varTable = new VariableTable();
        // Must run after varTable is assigned, because the Savepoint constructor iterates
        // varTable.
        lastCommitedSavepoint = this.createSavepoint();
    }

    @Override
    public SdaoVariableTable getExternalSdaoVariableTable() {
        return this;
    }

    public Variable getVariable(String varName) {
        return varTable.getVariable(varName);
    }

    public boolean exists(String varName) {
        return varTable.exists(varName);
    }

    @Override
    public Variable createVariable(Variable var, OclValue<?> value) throws VariableAlreadyExistException, IllegalArgumentException {
        return varTable.createVariable(var, value);
    }

    public void setValue(String varName, OclValue<?> value) throws IllegalArgumentException, VariableNotExistException {
        varTable.setValue(varName, value);
    }

    public OclValue<?> getValue(String varName) throws VariableNotExistException {
        return varTable.getValue(varName);
    }

    @Override
    public void removeVariable(String varName) throws VariableNotExistException {
        varTable.removeVariable(varName);
    }

    @Override
    public void clear() {
        varTable.clear();
    }

    public Iterator<String> iterator() {
        return varTable.iterator();
    }

    @Override
    public void commit() {
        // The previous committed snapshot is dropped, so rollback() can no longer reach any state
        // older than this call.
        this.lastCommitedSavepoint = createSavepoint();
    }

    @Override
    public Savepoint createSavepoint() {
        return new DefaultInternalSdaoVariableTable.Savepoint(this);
    }

    @Override
    public void rollback(Savepoint varSavepoint) {
        // Clearing first drops variables created after the snapshot and keeps createVariable from
        // meeting a name that already exists.
        varTable.clear();

        for(String varId : varSavepoint.copiedTable) {
            varTable.createVariable(varSavepoint.copiedTable.getVariable(varId), varSavepoint.copiedTable.getValue(varId));
        }
    }

    @Override
    public void rollback() {
        this.rollback(lastCommitedSavepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint varSavepoint) {

    }

    /**
     * A snapshot taken when it is constructed: variables added to or removed from the live table
     * afterwards never reach it.
     */
    public static class Savepoint {
        VariableTable copiedTable;

        public Savepoint(DefaultInternalSdaoVariableTable sdaoVarTable) {
            copiedTable = new VariableTable();

            for (String varId : sdaoVarTable.varTable) {
                copiedTable.createVariable(sdaoVarTable.varTable.getVariable(varId), sdaoVarTable.varTable.getValue(varId));
            }
        }
    }
}
