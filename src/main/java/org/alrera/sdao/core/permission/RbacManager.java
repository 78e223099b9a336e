package org.alrera.sdao.core.permission;

import java.io.Serializable;

import javax.annotation.Nonnull;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.UpdateType;
import org.alrera.sdao.core.exceptions.IllegalSecurityConstraintEval;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;

/**
 * The RbacManager checks the CRUD accesses of a user session with
 * role-based security.
 */
public interface RbacManager extends Serializable {

    /**
     * Allow create a instance of entity. If not allows throw a
     * SecuritySdaeException.
     * @param entity the entity
     */
    void checkCreate(@Nonnull UmlClass entity)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval;

    /**
     * Allow that the SDA can read the value of query. If not allow, throw
     * a SecuritySdaeException. It returns the readed query, for
     * pipeline methods.
     * @param query to check if the security security allows
     * to read the same.
     */
    OclExpression checkRead(@Nonnull OclExpression query)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval;

    /**
     * Checks whether the SDA can update object.prop with value.
     *
     * @param object to be updated
     * @param prop to be updated in object
     * @param value to update in object.prop
     * @param ut type of update to execute
     *
     */
    boolean checkUpdateFast(
            @Nonnull OclExpression object,
            @Nonnull Property prop,
            @Nonnull OclExpression value,
            @Nonnull UpdateType ut)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval;

    /**
     * Allow that the SDA can update object.prop with value. If not allow, throw
     * a SecuritySdaeException.
     *
     * @param object to be updated
     * @param prop to be updated in object
     * @param value to update in object.prop
     * @param ut type of update to execute
     */
    void checkUpdate(@Nonnull ObjectValue<Long> object,
            @Nonnull Property prop,
            @Nonnull OclValue<?> value,
            @Nonnull UpdateType ut)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval;

    /**
     * Checks whether the SDA can delete the object.
     * @param objectToDelete to be deleted
     */
    boolean checkDeleteFast(@Nonnull OclExpression objectToDelete)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval;

    /**
     * Allow that the SDA can delete the object. If not allow, throw
     * a SecuritySdaeException.
     * @param objectToDelete to be deleted
     */
    void checkDelete(@Nonnull ObjectValue<?> objectToDelete)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval;
}
