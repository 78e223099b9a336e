package org.alrera.sdao.core.permission;

import java.io.Serializable;

import javax.annotation.Nonnull;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.expressions.OclExpression;

/**
 * A <code>RbacPolicy</code> represents a policy for role-based access control.
 *
 * role-based access control policy allow define sets of permissions. A permission
 * is a set of restrictions to execute a specific operation. The restrictions are
 * expressed using OCL expressions.
 *
 *
 * @param <Role> the role type of this policy.
 */
public interface RbacPolicy<Role> extends Serializable {
    
    /**
     * Get the constraint that defined a permission for a given role, access and class.
     * 
     * @param role it is the role that have the permission
     * @param umlClass it is the type of element that this permission rules
     * @param access it is the type of access that this permission restricts.
     * 
     * @return An OCL expression that has been defined to this permission. This
     * method never returns null.
     */
    @Nonnull
    OclExpression getPermissionConstraint(Role role, UmlClass umlClass, RbacAccessEnum access);
    
    
    /**
     * Get the constraint that defined a permission for a given role, access and property.
     * 
     * @param role it is the role that have the permission
     * @param prop it is the attribute or association end that this permission can access
     * @param access it is the type of access that this permission can execute in prop.
     * 
     * @return An OCL expression that has been defined to this permission. This
     * method never returns null.
     */
    @Nonnull
    OclExpression getPermissionConstraint(Role role, Property prop, RbacAccessEnum access);
}
