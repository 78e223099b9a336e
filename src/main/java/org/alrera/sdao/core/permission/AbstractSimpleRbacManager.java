/*
 * Guards reads for a role-based manager by checking the query's own root node. checkRead hands the
 * query to a shared visitor, and only attribute and association-end calls lead to visitProperty.
 * visitProperty looks up the role's READ constraint for that property, binds the source object to
 * a variable in the constraint variable table and evaluates the constraint. A denial or an
 * evaluation failure comes back to checkRead as an ExceptionWrapper, which checkRead rethrows,
 * while null means the read is allowed.
 */
package org.alrera.sdao.core.permission;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.expressions.AssociationEndCallExp;
import org.alrera.ocl.core.ast.expressions.AttributeCallExp;
import org.alrera.ocl.core.ast.expressions.FeatureCallExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.ast.utils.OclExpressionVisitorAdapter;
import org.alrera.ocl.core.exceptions.OclEvaluationException;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.exceptions.IllegalSecurityConstraintEval;
import org.alrera.sdao.core.exceptions.SdaImplementationException;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;
import org.alrera.sdao.core.exceptions.TransactionClosedException;

public abstract class AbstractSimpleRbacManager extends AbstractRbacManager {
    private static final long serialVersionUID = 1L;
    /**
     * One visitor instance is reused for every checkRead call, which works because the visitor
     * class keeps no fields of its own.
     */
    SSGExpressionSwitcher switcher = new SSGExpressionSwitcher();

    public AbstractSimpleRbacManager(String roleName, OclValue<?> userValue) {
        super(roleName, userValue);
    }

    @Override
    public OclExpression checkRead(OclExpression query)
            throws IllegalStateException, SecuritySdaeException, IllegalSecurityConstraintEval {
        // A null result means the root node was not a property call or its constraint held; any
        // other result carries exactly one exception to rethrow.
        ExceptionWrapper wrapper = query.accept(switcher, null);

        if (wrapper != null) {
            if (wrapper.illegalSecurityConstraintEval != null)
                throw wrapper.illegalSecurityConstraintEval;

            if (wrapper.securityException != null)
                throw wrapper.securityException;

            assert false : "This code should be unreachable!";
        }

        return query;
    }

    private ExceptionWrapper visitProperty(FeatureCallExp exp, Property attrOrAsso) {
        // The policy interface promises a non-null constraint, so every checked property has one
        // to evaluate.
        OclExpression constraint = getTransaction().getRbacPolicy().getPermissionConstraint(getRoleName(), attrOrAsso, RbacAccessEnum.READ);
        // The constraint refers to the source object by this id, so the variable created below
        // must use it for the constraint to see the object.
        String sourceVarId = getSourceVarId(attrOrAsso, RbacAccessEnum.READ);
        ExceptionWrapper result;
        OclValue<?> sourceVal = null;

        try {
            Variable source = new Variable(sourceVarId, null, exp.getSource().getType());

            // The source expression is evaluated through the DAO first, so the constraint judges
            // the actual object that owns the property.
            sourceVal = getTransaction().getDAO().read(exp.getSource());
            // The variable table is switched on before binding, and the finally block switches it
            // off again even when reading or evaluation fails.
            enableConstraintVarTable();
            createVariable(source, sourceVal);
            boolean allowed = executeConstraint(constraint);

            if (!allowed)
                result = new ExceptionWrapper(new SecuritySdaeException(getRoleName(), attrOrAsso, RbacAccessEnum.READ));
            else
                result = null;

        } catch (IllegalSecurityConstraintEval ex) {
            // The exception raised during evaluation is filled in with role, user, object and
            // class so the caller sees the full context; the object stays null if reading the
            // source failed.
            ex.setAccessType(RbacAccessEnum.READ);
            ex.setUser(getUserValue());
            ex.setObject(sourceVal);
            ex.setResource(attrOrAsso.getUmlClass());
            ex.setRole(getRoleName());

            result = new ExceptionWrapper(ex);
        } catch (OclEvaluationException | TransactionClosedException | SdaImplementationException ex) {
            // Evaluation, transaction and implementation failures are all turned into a single
            // constraint-evaluation error carrying the same context.
            IllegalSecurityConstraintEval newEx = new IllegalSecurityConstraintEval(constraint, ex);
            newEx.setAccessType(RbacAccessEnum.READ);
            newEx.setUser(getUserValue());
            newEx.setObject(sourceVal);
            newEx.setResource(attrOrAsso.getUmlClass());
            newEx.setRole(getRoleName());

            result = new ExceptionWrapper(newEx);
        } finally {
            disableContraintVarTable(false);
        }

        return result;
    }

    /**
     * Its visit methods declare no exceptions, so failures are returned as wrappers instead of
     * thrown.
     */
    private class SSGExpressionSwitcher extends OclExpressionVisitorAdapter<ExceptionWrapper, Void> {

        @Override
        protected ExceptionWrapper visitOclExpression(OclExpression exp, Void argument) {
            return null;
        }

        @Override
        public ExceptionWrapper visit(AssociationEndCallExp exp, Void argument) {
            return visitProperty(exp, exp.getReferredAssociationEnd());
        }

        @Override
        public ExceptionWrapper visit(AttributeCallExp exp, Void argument) {
            return visitProperty(exp, exp.getReferredAttribute());
        }
    }

    /**
     * Each constructor sets just one of the two fields, which is why checkRead tests both.
     */
    private static class ExceptionWrapper {

        SecuritySdaeException securityException;
        IllegalSecurityConstraintEval illegalSecurityConstraintEval;

        public ExceptionWrapper(IllegalSecurityConstraintEval illegalSecurityConstraintEval) {
            this.illegalSecurityConstraintEval = illegalSecurityConstraintEval;
        }

        public ExceptionWrapper(SecuritySdaeException securityException) {
            this.securityException = securityException;
        }
    }
}
