/*
 * Switches security off by passing every check: the void checks return without throwing, checkRead
 * returns the query untouched and both fast checks report true. It keeps no state, so one instance
 * can serve any session.
 */
package org.alrera.sdao.core.permission;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.UpdateType;
import org.alrera.sdao.core.exceptions.IllegalSecurityConstraintEval;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;

/**
 * This Rbac allows all queries, it disables the use of security. Every check passes: the void
 * checks return without throwing and the fast checks return true.
 *
 */
public class AllowAllRbacManager implements RbacManager {

    /**
     * Needed because RbacManager extends Serializable.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public void checkCreate(UmlClass entity)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
    }

    @Override
    public OclExpression checkRead(OclExpression query)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        // The query is returned as given, keeping the pipeline contract of checkRead without
        // inspecting it.
        return query;
    }

    @Override
    public boolean checkUpdateFast(OclExpression object, Property prop, OclExpression value, UpdateType ut)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        // True is returned whatever the object, property, value or update type.
        return true;
    }

    @Override
    public void checkUpdate(ObjectValue<Long> object, Property prop, OclValue<?> value, UpdateType ut)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
    }

    @Override
    public boolean checkDeleteFast(OclExpression objectToDelete)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        return true;
    }

    @Override
    public void checkDelete(ObjectValue<?> objectToDelete)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
    }

}
