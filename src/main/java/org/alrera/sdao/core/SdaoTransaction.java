package org.alrera.sdao.core;

import javax.annotation.Nonnull;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.exceptions.OclEvaluationException;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.exceptions.IncorrectCreateActionException;
import org.alrera.sdao.core.exceptions.IncorrectDeleteActionException;
import org.alrera.sdao.core.exceptions.IncorrectReadActionException;
import org.alrera.sdao.core.exceptions.IncorrectUpdateActionException;
import org.alrera.sdao.core.exceptions.SdaImplementationException;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;
import org.alrera.sdao.core.exceptions.TransactionClosedException;

/**
 * Public transaction API that covers both database state and variable tables. S must be an
 * SdaoSavepoint, so every savepoint is Serializable. close() is redeclared without checked
 * exceptions. getVariableTable() returns whichever table was last activated, user or security.
 */
public interface SdaoTransaction<S extends SdaoSavepoint> extends AutoCloseable, IVariableTableProvider {
    /**
     * Persists all the operations executed in this transaction into the database.
     * After committing a transaction all the variables created are still available but the savepoints are released
     * and if the transaction is used again after a commit a new transaction is started.
     * @throws TransactionClosedException if this transaction is closed throws this exception
     * @throws SdaImplementationException on Error in implementation
     */
    void commit() throws TransactionClosedException, SdaImplementationException;

    /**
     * Creates a savepoint taking a snapshot of the actual database state and variable table.
     * Multiple savepoints can be created for a transaction.
     * @return the created savepoint
     * @throws TransactionClosedException if this transaction is closed throws this exception
     */
    S createSavepoint() throws TransactionClosedException;

    /**
     * This method removes the savepoint given from the transaction.
     * After calling this method the savepoint is no longer valid.
     * When a savepoint is released all its information is permanent inside the transaction.
     * @param savepoint savepoint to be released
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException if this transaction is closed throws this exception
     */
    void releaseSavepoint(S savepoint) throws SdaImplementationException, TransactionClosedException;

    /**
     * The operations executed after the last commit are not persisted in database.
     * After calling this method the database' state and the actual variable table are the same as in the last commit.
     * The remove of objects or links that existed in the last commit are undone.
     * After a rollback, the transaction is not finished, it can be used again normally.
     * @throws TransactionClosedException if this transaction is closed throws this exception
     */
    void rollback() throws TransactionClosedException;

    /**
     * The operations that has changed the database from the savepoint given are removed from the sdae.
     * The remove of objects or links that existed in the savepoint are undone.
     * @param savepoint savepoint that will be the transaction's actual state
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException if this transaction is closed throws this exception
     */
    void rollback(S savepoint) throws SdaImplementationException, TransactionClosedException;

    /**
     * Closing the transaction, all its memory and its associated connection to database are freed.
     * After this method call the transaction cannot be used again
     */
    @Override
    void close();

    /**
     * Creates a new object and it adds it to the database.
     * Also, it checks conformance with the umlClass parameter respect to the values defined.
     * @param entity the class type to be instanciated, it defines the class to be instanciated
     * @return the id of the object created
     * @throws SecuritySdaeException a security exception raised when the rbac manager detects a infringe in security
     *                                access policies
     * @throws OclEvaluationException on error evaluating the ocl expression
     * @throws IncorrectCreateActionException a exception raised if some argument has not this method recognizes it
     * @throws TransactionClosedException a exception raised if this transaction is closed
     * @throws SdaImplementationException a exception that handles internal errors on the SDAO implementation
     */
    @Nonnull
    ObjectValue<Long> create(@Nonnull UmlClass entity) throws IncorrectCreateActionException, TransactionClosedException,
            SecuritySdaeException, OclEvaluationException, SdaImplementationException;

    /**
     * Search objects in the database that matches with the query.
     * @param query query to evaluate with objects of the database as 'self' context
     * @return the collection of objects involved in the query
     * @throws OclEvaluationException on error evaluating the ocl expression to match the query
     * @throws IncorrectReadActionException a exception raised if some argument has not this method recognizes it
     * @throws TransactionClosedException a exception raised if this transaction is closed
     * @throws SecuritySdaeException a security exception raised when the rbac manager detects a infringe in security
     *                                access policies
     * @throws SdaImplementationException a exception that handles internal errors on the SDAO implementation
     */
    @Nonnull
    OclValue<?> read(@Nonnull OclExpression query) throws IncorrectReadActionException, OclEvaluationException, TransactionClosedException, SecuritySdaeException, SdaImplementationException;

    /**
     * Updates the object's property specified by the property parameter.
     * The update type specifies if the value must be added or removed and also if it must be replaced or not
     * @param object object to update a property
     * @param prop property to be updated
     * @param value value to be added, set, or removed from the property
     * @param ut indicates if the value must be added or removed and also if it must be setted or not
     * @throws IncorrectUpdateActionException a exception raised if some argument has not this method recognizes it or
     *                                        if these arguments are not incompatible
     * @throws OclEvaluationException on error evaluating the ocl expression to match the query
     * @throws TransactionClosedException a exception raised if this transaction is closed
     * @throws SecuritySdaeException a security exception raised when the rbac manager detects a infringe in security
     * @throws SdaImplementationException a exception that handles internal errors on the SDAO implementation
     */
    void update(@Nonnull OclExpression object, @Nonnull Property prop, @Nonnull OclExpression value, @Nonnull UpdateType ut)
            throws IncorrectUpdateActionException, OclEvaluationException, TransactionClosedException, SecuritySdaeException, SdaImplementationException;

    /**
     * Delete an object from the database and its links with other objects
     * @param objectToDelete object to be deleted from database
     * @throws IncorrectDeleteActionException a exception raised if some argument has not this method recognizes it
     * @throws OclEvaluationException on error evaluating the ocl expression to match the query
     * @throws TransactionClosedException a exception raised if this transaction is closed
     * @throws SecuritySdaeException a security exception raised when the rbac manager detects a infringe in security
     * @throws SdaImplementationException a exception that handles internal errors on the SDAO implementation
     */
    void delete(@Nonnull OclExpression objectToDelete) throws IncorrectDeleteActionException, OclEvaluationException, TransactionClosedException, SecuritySdaeException, SdaImplementationException;

    /**
     * Activates the user variable table (the one that is seen by the user)
     */
    void activateUserVariableTable();

    /**
     * Activates the security variable table (the one that is used only by policies).
     */
    void activateSecurityVariableTable();

    /**
     * Returns the variable table that is active in the transaction.
     * @return the active variable table
     */
    SdaoVariableTable getVariableTable();
}
