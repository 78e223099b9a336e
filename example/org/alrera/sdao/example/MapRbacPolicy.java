/*
 * Keeps permission constraints in one map keyed by the triple (role, element, access) and answers
 * both the class lookup and the property lookup of `RbacPolicy` from it. A UmlClass and a Property
 * therefore share one key space and are told apart only by the element object.
 */
package org.alrera.sdao.example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alrera.ocl.core.ast.Element;
import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.expressions.LiteralExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.permission.RbacAccessEnum;
import org.alrera.sdao.core.permission.RbacPolicy;

/**
 * A policy kept in a map: one constraint per role, element and access. Where none is set the
 * constraint is the literal false, so that access is refused.
 */
public class MapRbacPolicy implements RbacPolicy<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Keys are `List.of(role, element, access)`, which compare part by part with `equals`.
     * `List.of` also throws `NullPointerException` if any part is null.
     */
    private final Map<List<Object>, OclExpression> constraints = new HashMap<>();

    public MapRbacPolicy put(String role, Element element, RbacAccessEnum access, OclExpression constraint) {
        // A later `put` for the same triple replaces the earlier constraint; the tests rely on
        // this to change a rule part way through.
        constraints.put(List.of(role, element, access), constraint);

        return this;
    }

    @Override
    public OclExpression getPermissionConstraint(String role, UmlClass umlClass, RbacAccessEnum access) {
        return get(role, umlClass, access);
    }

    @Override
    public OclExpression getPermissionConstraint(String role, Property prop, RbacAccessEnum access) {
        return get(role, prop, access);
    }

    private OclExpression get(String role, Element element, RbacAccessEnum access) {
        // A miss yields a new false literal. For example, with no ("editor", NOTE, DELETE) entry,
        // a delete of a note is refused.
        return constraints.getOrDefault(List.of(role, element, access), new LiteralExp(new OclValue<>(Example.BOOLEAN, false)));
    }
}
