/*
 * Carries the context of a security constraint whose evaluation failed, wrapping the OCL
 * expression and the underlying cause. The constructors take only the expression and cause. Role,
 * resource, access type, source object, new value and user are filled in afterwards through
 * setters: AbstractRbacManager.executeConstraint sets role and user, and its check methods add the
 * rest before rethrowing. toString turns all of this into one diagnostic message.
 */
package org.alrera.sdao.core.exceptions;

import org.alrera.ocl.core.ast.Element;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.exceptions.OclEvaluationException;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.permission.RbacAccessEnum;

public class IllegalSecurityConstraintEval extends OclEvaluationException {

    private static final long serialVersionUID = 2L;
    /**
     * Any of these fields may stay null when the failing check had no such value, for example no
     * object on a create check, and toString then prints "Unknown".
     */
    private String role;
    private Element resource;
    private RbacAccessEnum accessType;
    private OclValue<?> object;
    private OclValue<?> newValue;
    private OclValue<?> user;

    public IllegalSecurityConstraintEval(OclExpression expression) {
        super(expression);
    }

    public IllegalSecurityConstraintEval(OclExpression expression, Throwable ex) {
        super(expression, ex);
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Element getResource() {
        return resource;
    }

    public void setResource(Element resource) {
        this.resource = resource;
    }

    public RbacAccessEnum getAccessType() {
        return accessType;
    }

    public void setAccessType(RbacAccessEnum accessType) {
        this.accessType = accessType;
    }

    public OclValue<?> getObject() {
        return object;
    }

    public void setObject(OclValue<?> object) {
        this.object = object;
    }

    public OclValue<?> getNewValue() {
        return newValue;
    }

    public void setNewValue(OclValue<?> newValue) {
        this.newValue = newValue;
    }

    public OclValue<?> getUser() {
        return user;
    }

    public void setUser(OclValue<?> callerValue) {
        this.user = callerValue;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(100);

        sb.append("It was impossible to evaluate '")
                .append(getPrintedText(this.getExpression()))
                .append("' constraint. ");

        sb.append("\nCause: ").append(this.getCause());

        sb.append("\ndebug info:");
        // The debug fields follow the "debug info:" header on a single line, separated by tabs.
        sb.append("\trole = ").append(getPrintedText(role))
                .append("\tresource = ").append(getPrintedText(resource))
                .append("\taccessType = ").append(getPrintedText(accessType))
                .append("\tself = ").append(getPrintedText(object))
                .append("\tuser = ").append(getPrintedText(user));

        // Only update checks set newValue, so this part is left out rather than printed as
        // "Unknown". It is appended directly, not through getPrintedText.
        if (newValue != null) {
            sb.append("\ttarget/value = ").append(newValue);
        }

        return sb.toString();
    }

    private String getPrintedText(Object obj) {

        if (obj == null) {
            return "Unknown";
        }

        return obj.toString();
    }
}
