/*
 * Sends create, read, update and delete requests over UML entity classes to a SdaDAO after
 * checking them locally and through an RbacManager. It keeps the DAO, a user variable table and a
 * security variable table in step on commit, savepoint, release and rollback. Local checks cover
 * nulls, the entity annotation and type conformance. Every expression is passed through checkRead,
 * and only the returned secured expression is evaluated by the DAO. For update and delete, a fast
 * permission check on the expressions decides whether a full check on the evaluated values is also
 * needed. A flag chooses which variable table getVariableTable returns.
 */
package org.alrera.sdao.core;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.UmlEnum;
import org.alrera.ocl.core.ast.UmlObject;
import org.alrera.ocl.core.ast.annotations.EntityAnnotation;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.types.Classifier;
import org.alrera.ocl.core.ast.types.CollectionType;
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
import org.alrera.sdao.core.permission.RbacManager;
import org.alrera.sdao.core.permission.RbacPolicy;

/**
 * The closed and secVarTableActive flags are plain fields with no synchronization.
 */
@NotThreadSafe
public class DefaultSdaoTransaction<VS1, VS2> implements SdaoTransaction<DefaultSdaoTransaction.TransactionSavepoint<VS1, VS2>>{

    @Nonnull
    private final ImmutableMap<String, UmlClass> classesByPath;

    @Nonnull
    private final RbacPolicy<String> rbacPolicy;

    @Nonnull
    private final SdaDAO dao;

    @Nonnull
    private final RbacManager rbaManager;

    @Nonnull
    private final InternalSdaoVariableTable<VS1> userVarTable;

    @Nonnull
    private final InternalSdaoVariableTable<VS2> secVarTable;

    /**
     * Set by close and tested by commit.
     */
    private boolean closed;

    /**
     * False, the starting state, makes getVariableTable return the user table.
     */
    private boolean secVarTableActive;


    DefaultSdaoTransaction(Collection<UmlClass> validClasses, RbacPolicy<String> rbacPolicy, SdaDAO dao, RbacManager rbaManager, InternalSdaoVariableTable<VS1> userVarTable, InternalSdaoVariableTable<VS2> secVarTable) {
        this.rbacPolicy = rbacPolicy;
        this.dao = dao;
        this.rbaManager = rbaManager;
        this.userVarTable = userVarTable;
        this.secVarTable = secVarTable;
        this.closed = false;
        this.secVarTableActive = false;

        // Guava's builder rejects duplicate keys when build() runs, so two valid classes sharing
        // one path make the constructor throw IllegalArgumentException.
        ImmutableMap.Builder<String, UmlClass> classesByPathBuilder = ImmutableMap.builder();

        for (UmlClass umlClass : validClasses) {
            classesByPathBuilder.put(umlClass.getPath(), umlClass);
        }

        classesByPath = classesByPathBuilder.build();
    }

    public SdaDAO getDAO() {
        return dao;
    }

    public RbacManager getRbaManager() {
        return rbaManager;
    }

    public UmlClass getUmlClass(String path) {
        return classesByPath.get(path);
    }

    public RbacPolicy<String> getRbacPolicy() {
        return rbacPolicy;
    }

    public boolean isSecVarTableActive() {
        return secVarTableActive;
    }

    @Override
    public void activateUserVariableTable() {
        this.secVarTableActive = false;
    }

    @Override
    public void activateSecurityVariableTable() {
        this.secVarTableActive = true;
    }

    @Override
    public SdaoVariableTable getVariableTable() {
        if (!secVarTableActive) {
            return userVarTable.getExternalSdaoVariableTable();
        } else {
            return secVarTable.getExternalSdaoVariableTable();
        }
    }

    @Override
    public void commit() throws TransactionClosedException, SdaImplementationException {
        if (closed) {
            throw new TransactionClosedException();
        }

        // The DAO commits before either table snapshots, so if dao.commit throws, both tables keep
        // their older commit point and a later rollback() restores them.
        dao.commit();
        userVarTable.commit();
        secVarTable.commit();
    }

    @Override
    public TransactionSavepoint<VS1, VS2> createSavepoint() throws TransactionClosedException {
        // The constructor takes the DAO savepoint first, then the user table one, then the
        // security table one.
        return new TransactionSavepoint<VS1, VS2>(this);
    }

    @Override
    public void releaseSavepoint(TransactionSavepoint<VS1, VS2> savepoint) throws SdaImplementationException, TransactionClosedException {
        // Identity comparison: a savepoint made by another transaction is rejected before any of
        // its parts is released.
        if (savepoint.getTransaction() != this) {
            throw new IllegalArgumentException("That savepoint has not been created by this CoreTransaction");
        }

        dao.releaseSavepoint(savepoint.daoSavepoint);
        userVarTable.releaseSavepoint(savepoint.varSavepoint);
        secVarTable.releaseSavepoint(savepoint.secVarSavepoint);
    }

    @Override
    public void rollback() throws TransactionClosedException {
        // Returns the DAO and both variable tables to the state recorded at their last commit.
        dao.rollback();
        userVarTable.rollback();
        secVarTable.rollback();
    }

    @Override
    public void rollback(TransactionSavepoint<VS1, VS2> savepoint) throws SdaImplementationException, TransactionClosedException {
        if (savepoint.getTransaction() != this) {
            throw new IllegalArgumentException("That savepoint has not been created by this CoreTransaction");
        }

        dao.rollback(savepoint.daoSavepoint);
        userVarTable.rollback(savepoint.varSavepoint);
        secVarTable.rollback(savepoint.secVarSavepoint);
    }

    @Override
    public void close() {
        // Closes the DAO once; later calls do nothing.
        if (!closed) {
            dao.close();

            closed = true;
        }
    }

    @Nonnull
    @Override
    public ObjectValue<Long> create(@Nonnull UmlClass entity) throws IncorrectCreateActionException, TransactionClosedException, SecuritySdaeException, OclEvaluationException, SdaImplementationException {
        // First we make some basic checks...

        if (entity == null) {
            // @Nonnull is not enforced at run time, so the null check is still needed.
            throw new IncorrectCreateActionException(entity, this, "Object create actions need a non null classToInstanciate value.");
        }

        // We can't instanciate a EnumerationType
        if (entity instanceof UmlEnum) {
            throw new IncorrectCreateActionException(entity, this, "Enum are not instanciable by object create actions!");
        }

        EntityAnnotation annotation = entity.getAnnotation(EntityAnnotation.class);

        if (annotation == null) {
            throw new IncorrectCreateActionException(entity, this, entity + " is not annotated as entity!");
        }

        // Lookup is by path. The equality test below then rejects a class that shares a registered
        // path but is not equal to the registered class.
        UmlClass classInContext = getUmlClass(entity.getPath());

        // The class with entity name in the context is null
        if (classInContext == null) {
            throw new IncorrectCreateActionException(entity, this, "There is not class with name '" +
                    entity.getName() + "' in the execution " + "context.");
        }

        // The class with the same name stored in the context is different than the value of classType (client value)
        if (!classInContext.equals(entity)) {
            throw new IncorrectCreateActionException(entity, this, "Client class to instanciate is different from " +
                    "class with same name stored in the execution context");
        }

        // The permission check runs only after every structural check passes, and the DAO creates
        // the object only if checkCreate returns without throwing.
        getRbaManager().checkCreate(entity);

        return getDAO().create(entity);
    }

    @Override
    public OclValue<?> read(@Nonnull OclExpression query) throws IncorrectReadActionException, OclEvaluationException, TransactionClosedException, SecuritySdaeException, SdaImplementationException {
        // checkRead may return a rewritten query, and the DAO evaluates that query instead of the
        // caller's.
        OclExpression securedQuery = getRbaManager().checkRead(query);

        return getDAO().read(securedQuery);
    }

    @Override
    public void update(@Nonnull OclExpression object, @Nonnull Property prop, @Nonnull OclExpression value, @Nonnull UpdateType ut) throws IncorrectUpdateActionException, OclEvaluationException, TransactionClosedException, SecuritySdaeException, SdaImplementationException {
        // We make some basic checks before to continue

        if (prop == null) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, "Property must be not null!");
        }

        if (object == null) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, "Object to modify expression must be not null!");
        }

        // Unlike delete, a collection-typed object expression is not unwrapped here, so it fails
        // the UmlClass test.
        Classifier objectType = object.getType();

        if (!(objectType instanceof UmlClass)) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, "Source expression type must be an UmlClass!");
        }

        if (((UmlClass) objectType).getAnnotation(EntityAnnotation.class) == null) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, "Source expression type entity is " +
                    "not annotated as entity!");
        }

        if (!objectType.conformsTo(prop.getUmlClass())) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, "Object expression type must conform with property owner!");
        }

        // ADD and REMOVE need a collection property. SET needs a value whose type conforms to the
        // property type. Any other constant throws AssertionError.
        switch(ut) {
            case ADD: case REMOVE:
                this.checkAddOrRemove(object, prop, value, ut); break;
            case SET:
                this.checkSet(object, prop, value); break;
            default:
                throw new AssertionError("Unreachable code");
        }

        // Runs on the unevaluated expressions. If it returns true, the full checkUpdate on
        // evaluated values is skipped.
        boolean fastCheckPassed = rbaManager.checkUpdateFast(object, prop, value, ut);

        // Both the object and the value expressions are secured before the DAO evaluates either
        // one.
        OclExpression securedObject = rbaManager.checkRead(object);
        OclExpression securedValue = rbaManager.checkRead(value);

        OclValue<?> tempVal = dao.read(securedObject);

        // Checked only when assertions are enabled with -ea.
        assert tempVal.getType().conformsTo(object.getType());

        // A null message means the value is an ObjectValue whose id is a Long.
        String typeErrorMsj = checkValueIsObject(tempVal);

        if (typeErrorMsj != null) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, typeErrorMsj);
        }

        // The cast matches what checkValueIsObject just confirmed: an ObjectValue with a Long id.
        @SuppressWarnings("unchecked")
        ObjectValue <Long> objectVal = (ObjectValue<Long>) tempVal;

        OclValue<?> valueVal = dao.read(securedValue);

        // The full check sees the concrete object and value, which the fast check did not have.
        if (!fastCheckPassed) {
            rbaManager.checkUpdate(objectVal, prop, valueVal, ut);
        }

        dao.update(objectVal, prop, valueVal, ut);
    }

    /**
     * Returns null on success and an error message otherwise, so the caller can build its
     * exception with the full update arguments.
     */
    private String checkValueIsObject(OclValue<?> value) {
        if (value instanceof ObjectValue) {
            ObjectValue<?> objVal = (ObjectValue<?>) value;

            if (objVal.getValue().getId() instanceof Long) {
                return null;
            }
        }

        return "Object expression has been evaluated to " + value + " which is not an OclValue<Long>";
    }

    /**
     * Accepts a single element or a whole collection. For example, with a property of type
     * Set(Person), a value of type Person conforms to the element type, and a value of type
     * Set(Person) conforms to the property type. Either passes, and a value that conforms to
     * neither throws.
     */
    private void checkAddOrRemove(OclExpression object, Property prop, OclExpression value, UpdateType ut) throws IncorrectUpdateActionException {
        if (value == null) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, "Value expression must be non null!");
        }

        Classifier propType = prop.getType();

        if (!(propType instanceof CollectionType)) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, prop + " is nos a collection type!");
        }

        CollectionType castedType = (CollectionType) propType;

        Classifier valueType = value.getType();

        if (!valueType.conformsTo(castedType.getElementType()) && !valueType.conformsTo(propType)) {
            throw new IncorrectUpdateActionException(object, prop, value, ut, this, "Value expression type (" + valueType + ")" +
                    " does not conform either with property type " +
                    "(" + castedType + ") neither with property " +
                    "element type (" + castedType.getElementType() + ")");
        }
    }


    /**
     * The value must conform to the property type itself. For a collection property, a lone
     * element passes only if its own type conforms to the collection type.
     */
    private void checkSet(OclExpression object, Property prop, OclExpression valueToSet) throws IncorrectUpdateActionException {
        if (valueToSet == null) {
            throw new IncorrectUpdateActionException(object, prop, valueToSet, UpdateType.SET, this, "Value to set " +
                   "expression must be non null!");
        }

        Classifier propType = prop.getType();
        Classifier valueType = valueToSet.getType();


        if (!valueType.conformsTo(propType)) {
            throw new IncorrectUpdateActionException(object, prop, valueToSet, UpdateType.SET, this, "Value expression " +
                    "type (" + valueType + ")" +
                    " does not conform with property " +
                    "type (" + propType + ")");
        }
    }

    @Override
    public void delete(@Nonnull OclExpression objectToDelete) throws IncorrectDeleteActionException, OclEvaluationException, TransactionClosedException, SecuritySdaeException, SdaImplementationException {
        if (objectToDelete == null) {
            throw new IncorrectDeleteActionException(objectToDelete, this, "Object to delete attribute must be non null!");
        }

        Classifier objectType = objectToDelete.getType();

        // A collection type is reduced to its element type, so the entity and annotation checks
        // apply to the elements.
        if (objectType instanceof CollectionType) {
            objectType = ((CollectionType) objectType).getElementType();
        }

        if (!(objectType instanceof UmlClass)) {
            throw new IncorrectDeleteActionException(objectToDelete, this, "Object to delete attribute expression type must be an UmlClass or a collection of some UmlClass type!");
        }

        if (objectType instanceof UmlEnum) {
            throw new IncorrectDeleteActionException(objectToDelete, this, "Object to delete attribute expression type " +
                    "cannot be a UmlEnum or a collection of some UmlEnum type!");
        }

        if (((UmlClass) objectType).getAnnotation(EntityAnnotation.class) == null) {
            throw new IncorrectDeleteActionException(objectToDelete, this, objectToDelete + " type is not annotated as entity!");
        }

        // Decided on the unevaluated expression. If it returns true, checkDelete on the evaluated
        // object is skipped.
        boolean fastCheckPassed = rbaManager.checkDeleteFast(objectToDelete);

        OclExpression securedObject = rbaManager.checkRead(objectToDelete);

        OclValue<?> tempVal = dao.read(securedObject);

        assert tempVal.getType().conformsTo(objectToDelete.getType());

        // The evaluated result must be a single ObjectValue; any other value is rejected.
        if (!(tempVal instanceof ObjectValue)) {
            throw new IncorrectDeleteActionException(objectToDelete, this, "Object to delete expression has been evaluated to " + tempVal + " which is not an OclValue");
        }

        if (!(((UmlObject) tempVal.getValue()).getId() instanceof Long)) {
            throw new IncorrectDeleteActionException(objectToDelete, this, "Object to delete expression has been evaluated to " + tempVal + " which is not an OclValue<Long>");
        }

        @SuppressWarnings("unchecked")
        ObjectValue<Long> objectVal = (ObjectValue<Long>) tempVal;

        // Full permission check on the evaluated object, run only when the fast check did not
        // pass.
        if (!fastCheckPassed) {
            rbaManager.checkDelete(objectVal);
        }

        dao.delete(objectVal);
    }

    /**
     * Bundles one savepoint from each of the DAO, the user table and the security table, plus the
     * transaction that made them. The private constructor means only createSavepoint creates
     * instances.
     */
    public static class TransactionSavepoint<VS1, VS2> implements SdaoSavepoint {
        private final Savepoint daoSavepoint;
        private final VS1 varSavepoint;
        private final VS2 secVarSavepoint;

        private final DefaultSdaoTransaction<VS1, VS2> transaction;


        private TransactionSavepoint(DefaultSdaoTransaction<VS1, VS2> sdaoTrans) {
            this.daoSavepoint = sdaoTrans.dao.createSavepoint();
            this.varSavepoint = sdaoTrans.userVarTable.createSavepoint();
            this.secVarSavepoint = sdaoTrans.secVarTable.createSavepoint();
            this.transaction = sdaoTrans;
        }

        /**
         * Used by release and rollback to reject savepoints from other transactions.
         */
        private DefaultSdaoTransaction getTransaction() {
            return this.transaction;
        }
    }
}
