package org.alrera.sdao.core.exceptions;

import org.alrera.ocl.core.ast.Element;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.permission.RbacAccessEnum;

/**
 * Thrown when a role is not allowed to access a resource. Those types of
 * executions should be control by the application. Checked, unlike the
 * Incorrect*ActionException family, so a denied access must be handled or
 * declared by every caller of the checks.
 *
 * @see IncorrectSdaoActionException
 */
public class SecuritySdaeException extends Exception {

    private static final long serialVersionUID = 1;

    private String role;
    private Element resource;
    private RbacAccessEnum accessType;
    private OclValue<?> object;
    private OclValue<?> newValue;

    /**
     * Shortest form: object and newValue stay null, as for create checks and for fast checks that
     * have no concrete object.
     */
    public SecuritySdaeException(String role,
                                 Element resource,
                                 RbacAccessEnum accessType) {
        this.role = role;
        this.resource = resource;
        this.accessType = accessType;
    }

    public SecuritySdaeException(String role,
                                 Element resource,
                                 RbacAccessEnum accessType,
                                 OclValue<?> object) {
        this.role = role;
        this.resource = resource;
        this.accessType = accessType;
        this.object = object;
    }

    /**
     * Full form, used for update denials where both the affected object and the proposed value are
     * known.
     */
    public SecuritySdaeException(String role,
                                 Element resource,
                                 RbacAccessEnum accessType,
                                 OclValue<?> object,
                                 OclValue<?> newValue) {
        this.role = role;
        this.resource = resource;
        this.accessType = accessType;
        this.object = object;
        this.newValue = newValue;
    }

    public String getRole() {
        return role;
    }

    public Element getResource() {
        return resource;
    }

    public RbacAccessEnum getAccessType() {
        return accessType;
    }

    public OclValue<?> getObject() {
        return object;
    }

    public OclValue<?> getNewValue() {
        return newValue;
    }

}
