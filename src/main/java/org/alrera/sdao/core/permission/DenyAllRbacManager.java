/*
 * Rejects every operation, with the reason attached to each rejection. Create, update and delete
 * checks always throw a SecuritySdaeException with a null role, and their fast variants always
 * return false. checkRead walks the whole query and fails on the first attribute or
 * association-end call it finishes, so only queries that touch no property can be read.
 */
package org.alrera.sdao.core.permission;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.expressions.AssociationEndCallExp;
import org.alrera.ocl.core.ast.expressions.AttributeCallExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.utils.OclExpressionDFW;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.UpdateType;
import org.alrera.sdao.core.exceptions.IllegalSecurityConstraintEval;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;

/**
 * This Rbac denied all queries. It is the same that AllowAllRbacManager but with prohibitive policy.
 * This security manager show in detail when a query is rejected because it is more prohibitive than the
 * standard behavior (which is allowed with AllowAllRbacManager).
 *
 *
 */
public class DenyAllRbacManager implements RbacManager {

    /**
     * One walker instance serves all reads; ReadChecker has no fields, so reuse carries nothing
     * between calls.
     */
    ReadChecker checker = new ReadChecker();

    @Override
    public void checkCreate(UmlClass entity)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        // The role is null because this manager denies regardless of role.
        throw new SecuritySdaeException(null, entity, RbacAccessEnum.CREATE);
    }

    @Override
    public OclExpression checkRead(OclExpression query)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        try {
            // The walk either finishes, meaning no property is read, or stops with the unchecked
            // carrier exception caught below.
            query.accept(checker, null);
            return query;
        } catch (DenyAllRbacManagerException ex) {
            // The carried security exception is unwrapped so callers see the declared exception
            // type.
            throw ex.getSecuritySdaeException();
        }
    }

    @Override
    public boolean checkUpdateFast(OclExpression object, Property prop, OclExpression value, UpdateType ut)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        return false;
    }

    @Override
    public void checkUpdate(ObjectValue<Long> object, Property prop, OclValue<?> value, UpdateType ut)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        throw new SecuritySdaeException(null, prop, RbacAccessEnum.UPDATE);
    }

    @Override
    public boolean checkDeleteFast(OclExpression objectToDelete)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        return false;
    }

    @Override
    public void checkDelete(ObjectValue<?> objectToDelete)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        // The denied resource is reported as the object's class rather than the object itself.
        throw new SecuritySdaeException(null, objectToDelete.getType(), RbacAccessEnum.DELETE);
    }

    /**
     * Depth-first walker whose post-visit hooks run after a node's children, so the deepest
     * property call on a path is reported first.
     */
    private static class ReadChecker extends OclExpressionDFW<Void> {

        @Override
        protected void postAssociationEndClassCallExp(AssociationEndCallExp exp, Void arguments) {
            throw new DenyAllRbacManagerException(new SecuritySdaeException(null, exp.getReferredAssociationEnd(), RbacAccessEnum.READ));
        }

        @Override
        protected void postAttributeCallExp(AttributeCallExp exp, Void arguments) {
            throw new DenyAllRbacManagerException(new SecuritySdaeException(null, exp.getReferredAttribute(), RbacAccessEnum.READ));
        }
    }

    /**
     * Unchecked carrier that lets the denial escape the walker's hooks, which declare no
     * exceptions.
     */
    private static class DenyAllRbacManagerException extends RuntimeException {

        private final SecuritySdaeException ex;

        public DenyAllRbacManagerException(SecuritySdaeException ex) {
            this.ex = ex;
        }

        public SecuritySdaeException getSecuritySdaeException() {
            return ex;
        }
    }

}
