package org.alrera.sdao.core;

import java.io.Serializable;

import javax.annotation.Nonnull;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.exceptions.OclEvaluationException;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.exceptions.SdaImplementationException;
import org.alrera.sdao.core.exceptions.TransactionClosedException;

/**
 * Storage layer beneath a transaction. No method here declares SecuritySdaeException. In this
 * package, DefaultSdaoTransaction runs the RBAC checks and passes only secured expressions and
 * already evaluated ObjectValue<Long> targets. S is the DAO's own savepoint type. close() is
 * redeclared without checked exceptions, so try-with-resources needs no catch for it.
 */
public interface SdaDAO<S extends Savepoint> extends Serializable, AutoCloseable {
    /**
     * Creates a new object and it adds it to the database
     * @param entity the class type to be instanciated, it defines the class to be instanciated
     * @return the id of the object created
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException a exception raised if this transaction is closed
     */
    @Nonnull
    ObjectValue<Long> create(@Nonnull UmlClass entity) throws TransactionClosedException, SdaImplementationException;

    /**
     * Search objects in the database that matches with the query.
     * @param query query to evaluate with objects of the database as 'self' context
     * @return the collection of objects involved in the query
     * @throws OclEvaluationException on error evaluating the query
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException a exception raised if this transaction is closed
     */
    @Nonnull
    OclValue<?> read(@Nonnull OclExpression query) throws OclEvaluationException, TransactionClosedException, SdaImplementationException;

    /**
     * Updates the object's property specified by the property parameter.
     * The update type specifies if the value must be added or removed and also if it must be setted or not
     * @param object object to update a property
     * @param prop property to be updated
     * @param value value to be setted, added or removed from the property
     * @param ut indicates if the value must be added or removed and also if it must be setted or not
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException a exception raised if this transaction is closed
     */
    void update(@Nonnull ObjectValue<Long> object, @Nonnull Property prop, @Nonnull OclValue<?> value, @Nonnull UpdateType ut) throws TransactionClosedException, SdaImplementationException;

    /**
     * Delete an object from the database
     * @param object object to be deleted from database
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException a exception raised if this transaction is closed
     */
    void delete(@Nonnull ObjectValue<Long> object) throws TransactionClosedException, SdaImplementationException;

    /**
     * Persist all the operations executed in this transaction into the database.
     * After commiting a transaction all the variables created are still available but the savepoints created are
     * released.
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException if this dao is closed throws this exception
     */
    void commit() throws SdaImplementationException, TransactionClosedException;

    /**
     * Creates a savepoint taking a snapshot of the actual sdae table and variable table.
     * Multiple savepoints can be created for a dao.
     * @return the created savepoint
     * @throws TransactionClosedException if this dao is closed throws this exception
     */
    S createSavepoint() throws TransactionClosedException;

    /**
     * This method removes the savepoint given from the transaction.
     * After calling this method the savepoint is no longer valid.
     * When a savepoint is released all its information is permanent inside the transaction.
     * @param savepoint savepoint to be released
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException if this dao is closed throws this exception
     */
    void releaseSavepoint(S savepoint) throws SdaImplementationException, TransactionClosedException;

    /**
     * The sdae operations that has changed the sdae from the last commit or create of another transaction are removed from the sdae.
     * After calling this method the sdae's actual state is the same as in the last commit.
     * The remove of objects or links that existed in the last commit are undone.
     * @throws TransactionClosedException if this dao is closed throws this exception
     */
    void rollback() throws TransactionClosedException;

    /**
     * The operations that has changed the sdae from the savepoint given are removed from the sdae.
     * The remove of objects or links that existed in the savepoint are undone.
     * @param savepoint savepoint that will be the dao's actual state
     * @throws SdaImplementationException a exception that provides information about some error on the implementation code (sdae, dao, policies...)
     * @throws TransactionClosedException if this dao is closed throws this exception
     */
    void rollback(S savepoint) throws SdaImplementationException, TransactionClosedException;

    /**
     * Closing the dao, all its memory is freed.
     * After this method call the dao cannot be used again
     */
    @Override
    void close();
}
