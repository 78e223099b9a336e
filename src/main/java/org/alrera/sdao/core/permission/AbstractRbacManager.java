package org.alrera.sdao.core.permission;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.alrera.ocl.core.ast.Element;
import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.ast.types.CollectionType;
import org.alrera.ocl.core.exceptions.OclEvaluationException;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.ocl.core.vartables.VariableAlreadyExistException;
import org.alrera.ocl.core.vartables.VariableNotExistException;
import org.alrera.sdao.core.DefaultSdaoTransaction;
import org.alrera.sdao.core.UpdateType;
import org.alrera.sdao.core.exceptions.IllegalSecurityConstraintEval;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;

/**
 * Responsible of check if a collaborator instance is allowed to access to model
 * items. The constraints are obtained from the {@link RbacPolicy} instance
 * associated to the active transaction.<br/><br/> Changing attributes (update
 * value) is a transformation of the old object value by a new modified
 * attributes object. When the constraint is evaluated a variable for the source
 * object and a variable for the new value (or for the added/removed element in
 * a collection) are declared.<br/><br/> Deletion process is rather simple
 * compared to updating process. Only a source object ocl variable is declared
 * in this case.
 *
 * @see RbacAccessEnum
 */
public abstract class AbstractRbacManager implements RbacManager {

    /**
     * Transaction whose variable table and policy are used to evaluate the
     * constraints.
     */
    private DefaultSdaoTransaction trans;

    /**
     * Role name that is associated to that collaborator.
     */
    private final String roleName;

    /**
     * The identifier object value relative to the caller collaborator instance
     * of the contract.
     */
    private final OclValue<?> userValue;

    /**
     * @param roleName role name that will be stored internally of the object to
     * be used on the constraint evaluation.
     * @param userValue the value of the collaborator doing the constraint
     * evaluation.
     */
    public AbstractRbacManager(String roleName, OclValue<?> userValue) {
        this.roleName = roleName;
        this.userValue = userValue;
    }

    /**
     * Must be set before any check or variable method runs, since all of them dereference trans.
     */
    public void setTrans(DefaultSdaoTransaction trans) {
        this.trans = trans;
    }

    /**
     * Return the variable that represents the collaborator identification that
     * is critical to the security constraint.
     *
     * @return the variable dedicated to represent the collaborator instance
     * doing the operation.
     */
    public abstract Variable getUserVariable();

    /**
     * Return the id of the variable holding the source object of the access
     * during the constraint evaluation.
     *
     * @param resource the resource affected by the access.
     * @param accessType the type of <a>RbacAccessEnum</a> access enabled to the
     * resource.
     * @return {@link String} containing the id of the source of object.
     */
    public abstract String getSourceVarId(Element resource, RbacAccessEnum accessType);

    /**
     * Return the id of the object value to be set into the {@link Property}
     * prop resource during the constraint evaluation.
     *
     * @param resource the {@link Property} resource affected by the access
     * object.
     * @param accessType the type of <a>RbacAccessEnum</a> access enabled to the
     * resource.
     * @return {@link String} containing the id of the set object for a
     * successful update.
     */
    public abstract String getValueVarId(Element resource, RbacAccessEnum accessType);

    /**
     * Return the id of the object resource that will modify a the {@link
     * Property} prop collection.
     *
     * @param resource the {@link Property} resource affected by the access
     * object.
     * @param accessType the type of <a>RbacAccessEnum</a> access enabled to the
     * resource.
     * @return {@link String} containing the id of the added or removed element
     * in a successful update.
     */
    public abstract String getTargetVarId(Element resource, RbacAccessEnum accessType);

    public String getRoleName() {
        return roleName;
    }

    protected OclValue<?> getUserValue() {
        return userValue;
    }

    protected DefaultSdaoTransaction getTransaction() {
        return trans;
    }

    /**
     * Activates the security variable table of the associated
     * {@link DefaultSdaoTransaction} and declares the user variable on it.
     *
     * @throws IllegalStateException if the security variable table is already
     * active.
     */
    protected void enableConstraintVarTable() {

        // Nested enables are refused, so two checks never share one security table.
        if (trans.isSecVarTableActive()) {
            throw new IllegalStateException("Constraint variable table is already enable");
        }

        // Activate before declaring anything, because createVariable rejects writes while the user
        // table is active.
        trans.activateSecurityVariableTable();

        try {

            // The user variable goes in first so every constraint can refer to the caller.
            createVariable(getUserVariable(), userValue);
        } catch (VariableAlreadyExistException
                | IllegalArgumentException
                | IllegalStateException ex) {

            // The table was emptied by the last disable, so these failures are not expected. They
            // are rethrown unchecked instead of being declared by every check.
            throw new RuntimeException("This should not happen", ex);
        }
    }

    /**
     * Clears the security variable table and activates the user variable
     * table again.
     *
     * @throws IllegalStateException if the security variable table is not
     * active.
     */
    protected void disableContraintVarTable() {
        disableContraintVarTable(true);
    }

    /**
     * Clears the security variable table and activates the user variable
     * table again.
     * <p>
     * At some circumstances, like cleaning up after an error, it is allowed to
     * try to disable the constraint table without knowing if it is enabled.
     * For this reason param <code>checkState</code> must be set to false.
     * </p>
     *
     * @param checkState indicate if an {@link IllegalStateException} is thrown
     *                   when the security variable table is not active. If it
     *                   is <code>false</code> nothing is done in that case.
     */
    protected void disableContraintVarTable(boolean checkState) {

        // With checkState false, an already inactive table is a silent no-op, so cleanup code can
        // call this unconditionally.
        if (!trans.isSecVarTableActive()) {

            if (checkState) {
                throw new IllegalStateException("Constraint variable table is already disable");
            }

        } else {

            // Clear before switching. Like createVariable, this relies on getVariableTable()
            // returning the table active right now. Swapping these two lines would clear the user
            // variables instead.
            trans.getVariableTable().clear();
            trans.activateUserVariableTable();
        }
    }

    /**
     * Insert the security variable <code>var</code> into the variable table at
     * the associated {@link DefaultSdaoTransaction}. When the variable with the
     * same name is present in the variable table then a
     * {@link VariableAlreadyExistException} is thrown.
     *
     * @param var {@link Variable} to store into the variable table.
     * @param val {@link OclValue} to be stored in the variable.
     * @throws IllegalStateException    if the current ocl variable table are
     *                                  not configure as securiy one. To do so
     *                                  call {@link #enableConstraintVarTable()}
     */
    protected final void createVariable(Variable var, OclValue<?> val)
            throws VariableAlreadyExistException, IllegalArgumentException, IllegalStateException {

        // Keeps security variables out of the user variable table.
        if (!trans.isSecVarTableActive()) {
            throw new IllegalStateException("Constraint variable table is disable");
        }

        trans.getVariableTable().createVariable(var, val);
    }

    /**
     * Delete the security {@link Variable} whose id is <code>varName</code>.
     *
     * @param varName id of the variable to be removed from the security
     *                variable table.
     * @throws VariableNotExistException if <code>varName</code> was not
     *                                   included in the table.
     * @throws IllegalStateException     if the current ocl variable table are
     *                                   not configure as securiy one. To do so
     *                                   call {@link #enableConstraintVarTable()}
     */
    protected final void removeVariable(String varName) throws VariableNotExistException, IllegalStateException {

        // Same guard as createVariable, so removals never touch the user variable table.
        if (!trans.isSecVarTableActive()) {
            throw new IllegalStateException("Constraint variable table is disable");
        }

        trans.getVariableTable().removeVariable(varName);
    }

    /**
     * Hook method called before the constraint evaluation on resource creation.
     * This method should not modify the <code>resource</code> or
     * <code>constraint</code> params. If any of those parameters is modified
     * then the evaluation may fail.
     * <p>
     * By default this method do nothing.
     * </p>
     *
     * @param resource
     * @param constraint
     */
    protected void preCreateConstraintEvaluation(UmlClass resource,
                                                 OclExpression constraint) {
        // nothing by default
    }

    /**
     * Hook method called after the constraint evaluation on resource creation.
     * This method should not modify the <code>resource</code> or
     * <code>constraint</code> params.
     * <p>
     * By default this method do nothing.
     * </p>
     *
     * @param resource
     * @param constraint
     */
    protected void postCreateConstraintEvaluation(UmlClass resource,
                                                  OclExpression constraint) {
        // nothing by default
    }

    @Override
    public void checkCreate(UmlClass resource)
            throws IllegalStateException,
                   SecuritySdaeException,
                   IllegalSecurityConstraintEval {

        // The constraint is fetched before the try, so a failure here never reaches the finally
        // block and leaves the variable tables untouched.
        OclExpression constraint = trans.getRbacPolicy().getPermissionConstraint(roleName,
                                                                                 resource,
                                                                                 RbacAccessEnum.CREATE);

        try {

            // Enabled inside the try so the finally block resets the table even if declaring the
            // user variable fails.
            enableConstraintVarTable();

            preCreateConstraintEvaluation(resource, constraint);

            // A false result becomes a checked denial. Evaluation errors arrive as
            // IllegalSecurityConstraintEval instead.
            if (!executeConstraint(constraint)) {

                throw new SecuritySdaeException(roleName,
                                                resource,
                                                RbacAccessEnum.CREATE);
            }

            // Skipped on denial or error. The finally block clears whatever the pre hook declared.
            postCreateConstraintEvaluation(resource, constraint);

        } catch (IllegalSecurityConstraintEval ex) {
            // Adds what only this method knows. Role and user were already set by
            // executeConstraint.
            ex.setResource(resource);
            ex.setAccessType(RbacAccessEnum.CREATE);
            throw ex;
        } finally {
            // Uses false so cleanup never throws and hides the exception already in flight. The
            // finally block also runs when enabling failed.
            disableContraintVarTable(false);
        }
    }

    @Override
    public boolean checkUpdateFast(OclExpression object,
                                   Property prop,
                                   OclExpression value,
                                   UpdateType ut) throws IllegalStateException,
                                                         SecuritySdaeException,
                                                         IllegalSecurityConstraintEval {

        // Fast path: uses only the static value of the constraint and declares no variables.
        // Constraints that depend on the object or value cannot be decided here.
        OclExpression constraint = trans.getRbacPolicy().getPermissionConstraint(roleName,
                                                                                 prop,
                                                                                 translateUpdateType(ut));

        Boolean staticEval = executeFastConstraint(constraint);

        // Undecided statically, so false tells the caller to fall back to checkUpdate with
        // concrete values. True means statically allowed.
        if (staticEval == null) {
            return false;
        }

        if (!staticEval) {
            throw new SecuritySdaeException(roleName,
                                            prop,
                                            RbacAccessEnum.UPDATE);
        }

        return true;
    }

    /**
     * Hook method that declares the source object variable and the value (or
     * target element) variable before the constraint evaluation of an update.
     *
     * @param object
     * @param prop
     * @param value
     * @param ut
     */
    protected void preUpdateConstraintEvaluation(ObjectValue<Long> object,
                                                 Property prop,
                                                 OclValue<?> value,
                                                 UpdateType ut) {

        try {

            // ADD and REMOVE are looked up as CREATE and DELETE on the property. Variable ids are
            // computed with this translated access, and the post hook must use the same one.
            RbacAccessEnum rbacAccessType = translateUpdateType(ut);
            // The source variable is typed with the class owning the property, not with the
            // property type.
            Variable var = new Variable(getSourceVarId(prop, rbacAccessType),
                                        null,
                                        prop.getUmlClass());
            createVariable(var, object);

            switch (ut) {

                case ADD:
                case REMOVE:

                    if (!(prop.getType() instanceof CollectionType)) {
                        throw new IllegalArgumentException("Property '"
                                                           + prop.getPath()
                                                           + "' is trying to be '" + ut
                                                           + " but is not a collection");
                    }

                    CollectionType resourceType = (CollectionType) prop.getType();

                    // Typed with the element type. For a property of type Set(Item), the variable
                    // added or removed has type Item.
                    var = new Variable(getTargetVarId(prop, rbacAccessType),
                                       null,
                                       resourceType.getElementType());

                    createVariable(var, value);
                    break;

                case SET:

                    // For SET the variable carries the whole new value, so it takes the full
                    // property type.
                    var = new Variable(getValueVarId(prop, rbacAccessType),
                                       null,
                                       prop.getType());

                    createVariable(var, value);
                    break;

                default:
                    // Only reached if UpdateType gains a constant. That constant then needs a case
                    // here, in the post hook and in translateUpdateType.
                    throw new AssertionError("This code should be unreachable");
            }

        } catch (VariableAlreadyExistException ex) {
            // The table holds only the user variable at this point, so a clash means the id
            // methods returned that name or the same name twice.
            throw new RuntimeException("This should not happen", ex);
        }
    }

    /**
     * Hook method that removes the variables declared by
     * {@link #preUpdateConstraintEvaluation(ObjectValue, Property, OclValue, UpdateType)}.
     *
     * @param object
     * @param prop
     * @param value
     * @param ut
     */
    protected void postUpdateConstraintEvaluation(ObjectValue<Long> object,
                                                  Property prop,
                                                  OclValue<?> value,
                                                  UpdateType ut) {

        try {

            RbacAccessEnum rbacAccessType = translateUpdateType(ut);

            // Ids must be derived exactly as in the pre hook, or removal fails with
            // VariableNotExistException.
            removeVariable(getSourceVarId(prop, rbacAccessType));

            switch (ut) {

                case ADD:
                case REMOVE:

                    removeVariable(getTargetVarId(prop, rbacAccessType));
                    break;

                case SET:

                    removeVariable(getValueVarId(prop, rbacAccessType));
                    break;

                default:
                    throw new AssertionError("This code should be unreachable");
            }

        } catch (VariableNotExistException | IllegalStateException ex) {
            throw new RuntimeException("This should not happen", ex);
        }
    }

    @Override
    public void checkUpdate(ObjectValue<Long> object,
                            Property prop,
                            OclValue<?> value,
                            UpdateType ut) throws IllegalStateException,
                                                  SecuritySdaeException,
                                                  IllegalSecurityConstraintEval {

        // Translated once so the policy lookup and the hooks agree. For example, an ADD on a
        // collection is checked against the CREATE permission of prop.
        RbacAccessEnum rbacAccessType = translateUpdateType(ut);

        OclExpression constraint = trans.getRbacPolicy().getPermissionConstraint(roleName,
                                                                                 prop,
                                                                                 rbacAccessType);

        try {

            enableConstraintVarTable();

            preUpdateConstraintEvaluation(object, prop, value, ut);

            if (!executeConstraint(constraint)) {

                throw new SecuritySdaeException(roleName,
                                                prop,
                                                RbacAccessEnum.UPDATE,
                                                object,
                                                value);
            }

            postUpdateConstraintEvaluation(object, prop, value, ut);

        } catch (IllegalSecurityConstraintEval ex) {
            // Only reached for evaluation errors. A SecuritySdaeException passes through
            // untouched.
            ex.setResource(object.getType());
            ex.setAccessType(RbacAccessEnum.UPDATE);
            ex.setObject(object);
            ex.setNewValue(value);
            throw ex;
        } finally {
            disableContraintVarTable(false);
        }
    }

    /**
     * Collection adds are checked as CREATE and removals as DELETE on the property. Only SET is an
     * UPDATE.
     */
    private RbacAccessEnum translateUpdateType(UpdateType ut) {

        RbacAccessEnum rbacAccessType;

        switch (ut) {

            case ADD:
                rbacAccessType = RbacAccessEnum.CREATE;
                break;
            case REMOVE:
                rbacAccessType = RbacAccessEnum.DELETE;
                break;
            case SET:
                rbacAccessType = RbacAccessEnum.UPDATE;
                break;
            default:
                throw new AssertionError("This code should be unreachable");
        }

        return rbacAccessType;
    }

    @Override
    public boolean checkDeleteFast(OclExpression objectToDelete) throws IllegalStateException,
                                                                        SecuritySdaeException,
                                                                        IllegalSecurityConstraintEval {

        // As in DefaultSdaoTransaction.delete, a collection-typed expression is checked against
        // the DELETE constraint of its element class.
        UmlClass clazz = (UmlClass) (objectToDelete.getType() instanceof CollectionType
                ? ((CollectionType) objectToDelete.getType()).getElementType() : objectToDelete.getType());

        OclExpression constraint = trans.getRbacPolicy().getPermissionConstraint(roleName,
                                                                                 clazz,
                                                                                 RbacAccessEnum.DELETE);

        Boolean staticEval = executeFastConstraint(constraint);

        if (staticEval == null) {
            return false;
        }

        if (!staticEval) {

            throw new SecuritySdaeException(roleName,
                                            clazz,
                                            RbacAccessEnum.DELETE);
        }

        return true;
    }

    /**
     * Hook method that declares the source object variable before the
     * constraint evaluation of a delete.
     *
     * @param objectToDelete
     */
    protected void preDeleteConstraintEvaluation(ObjectValue<?> objectToDelete) {

        try {

            // Typed with the class of the object being deleted. Unlike updates, no value or target
            // variable is needed.
            Variable var = new Variable(getSourceVarId(objectToDelete.getType(),
                                                       RbacAccessEnum.DELETE),
                                        null,
                                        objectToDelete.getType());
            createVariable(var, objectToDelete);

        } catch (VariableAlreadyExistException
                | IllegalArgumentException
                | IllegalStateException ex) {
            throw new RuntimeException("This should not happen", ex);
        }
    }

    /**
     * Hook method that removes the variable declared by
     * {@link #preDeleteConstraintEvaluation(ObjectValue)}.
     *
     * @param objectToDelete
     */
    protected void postDeleteConstraintEvaluation(ObjectValue<?> objectToDelete) {

        try {

            removeVariable(getSourceVarId(objectToDelete.getType(), RbacAccessEnum.DELETE));

        } catch (VariableNotExistException | IllegalStateException ex) {
            throw new RuntimeException("This should not happen", ex);
        }
    }

    @Override
    public void checkDelete(ObjectValue<?> objectToDelete) throws IllegalStateException,
                                                                  SecuritySdaeException,
                                                                  IllegalSecurityConstraintEval {

        UmlClass clazz = objectToDelete.getType();

        OclExpression constraint = trans.getRbacPolicy().getPermissionConstraint(roleName,
                                                                                 clazz,
                                                                                 RbacAccessEnum.DELETE);

        try {

            // Inside the try so the finally block always leaves the user variable table active
            // again.
            enableConstraintVarTable();

            preDeleteConstraintEvaluation(objectToDelete);

            if (!executeConstraint(constraint)) {

                throw new SecuritySdaeException(roleName,
                                                clazz,
                                                RbacAccessEnum.DELETE,
                                                objectToDelete);
            }

            postDeleteConstraintEvaluation(objectToDelete);

        } catch (IllegalSecurityConstraintEval ex) {
            ex.setResource(objectToDelete.getType());
            ex.setAccessType(RbacAccessEnum.DELETE);
            ex.setObject(objectToDelete);
            throw ex;
        } finally {
            disableContraintVarTable(false);
        }
    }

    protected boolean executeConstraint(OclExpression constraint)
            throws IllegalSecurityConstraintEval {

        try {

            // The constraint is read as a query through the transaction's DAO while the security
            // table is active.
            OclValue<?> val = trans.getDAO().read(constraint);

            assert val != null;
            assert val.getValue() != null;

            // The asserts run only with -ea. A null val or null value, or a non-Boolean one, then
            // fails here with a runtime exception that is wrapped below.
            return (Boolean) val.getValue();

        } catch (RuntimeException ex) {

            // Any runtime failure becomes IllegalSecurityConstraintEval carrying role and user.
            // The calling check adds resource, access and values.
            IllegalSecurityConstraintEval newEx = new IllegalSecurityConstraintEval(constraint, ex);

            newEx.setRole(roleName);
            newEx.setUser(userValue);

            throw newEx;
        }
    }

    /**
     * @param constraint
     * @return <code>true</code> if the constraint is satisfied<br/>
     * <code>false</code> if the constraint is not satisfied<br/>
     * <code>null</code> if it is not possible to perform a fast
     * evaluation of the constraint<br/>
     */
    protected Boolean executeFastConstraint(OclExpression constraint) {

        try {

            OclValue<?> val = constraint.getStaticEvaluation();

            // No static value means the constraint must be evaluated against data, so null is
            // returned to report that the result is undecided.
            if (val == null) {
                return null;
            }

            assert val.getValue() != null;

            // A non-boolean static value is logged and treated as undecided rather than as a
            // denial, so the full check still runs.
            if (!(val.getValue() instanceof Boolean)) {
                Logger.getLogger(AbstractRbacManager.class.getName()).log(Level.SEVERE,
                                                                          "Static evaluation of {0} "
                                                                          + "constraint returns a not boolean "
                                                                          + "value!", constraint);

                return null;
            }

            return (Boolean) val.getValue();

        } catch (OclEvaluationException
                | ClassCastException ex) {
            // StaticEvaluated not available
            return null;
        }
    }
}
