package org.alrera.sdao.core;

import java.io.Serializable;
import java.util.NoSuchElementException;

import org.alrera.ocl.core.vartables.IVariableTable;
import org.alrera.sdao.core.exceptions.SdaImplementationException;
import org.alrera.sdao.core.exceptions.TransactionClosedException;

/**
 * Stands for a ADT variable table with savepoint to save its current state
 * having nested transactions and rollback of a saved point.
 *
 * @see DefaultSdaoTransaction
 */
public interface VariableManager extends Serializable, IVariableTable {

    /**
     * Pushes a new context to the table. Now new variables will be push to
     * this context. Previous context is not affected.
     */
    public void pushNewContext();

    /**
     * Pops the previous context and removes all the variables created against
     * this context. Previous context becomes the current context. The current
     * context is erased and all variables associated to it are deleted
     *
     * @throws NoSuchElementException If there is not a context to pop.
     */
    public void popOldContext() throws NoSuchElementException;

    /**
     * Create a new savePoint to return to a the current state of this
     * <code>VariableTable</code> object. You can return to this state with
     * {@link #rollback(Savepoint)} method.
     *
     * @return A new {@link Savepoint} representing the current state of
     *         this variable table.
     *
     * @throws TransactionClosedException IF this <code>VariableTable</code> is closed.
     */
    public Savepoint createSavepoint() throws TransactionClosedException;

    /**
     * Erase the restore point represents by the <code>savePoint</code>
     * param. When the SavePoint is solve, the variables stated in it
     * (variables created after it) will be deleted but the actual value of
     * such variable are kept asi it was in the time of the savePoint
     * creation.
     *
     * @param savePoint represents the target savePoint to be solve.
     *
     * @throws SdaImplementationException If the <code>savePoint</code> is invalid.
     * @throws TransactionClosedException IF this <code>VariableTable</code> is closed.
     */
    public void releaseSavepoint(Savepoint savePoint) throws SdaImplementationException,
                                                             TransactionClosedException;

    /**
     * Rollback the state to the savepoint image.
     *
     * @throws TransactionClosedException IF this <code>VariableTable</code> is closed.
     */
    public void rollback() throws TransactionClosedException;

    /**
     * Undoes all changes made in the current variable table and reverses changes
     * made since the specified {@link Savepoint} was created.
     *
     * All the variables belongs to the savepoint will be recovered with the value
     * they had when the savepoint is created. After the rollback the all variables
     * in this object will be the same that when its savepoint was created.
     *
     * @param s Savepoint to be recover,
     * @throws SdaImplementationException IF the specified <code>savepoint</code> is not associated with this object.
     * @throws TransactionClosedException IF this <code>VariableTable</code> is closed.
     */
    public void rollback(Savepoint s) throws SdaImplementationException,
                                             TransactionClosedException;
}
