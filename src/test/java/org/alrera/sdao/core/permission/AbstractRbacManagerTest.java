/*
 * Checks how `AbstractRbacManager`, through `ExampleRbacManager` and a `MapRbacPolicy` each test
 * fills, binds user, self, value and target and then decides each access. alice is an admin and
 * bob is not; one note is shared and one is private. The policy is consulted at check time, so
 * entries put after the transaction is opened take effect on the next call. A subclassed manager
 * counts evaluated constraints, which shows when a literal constraint is decided without
 * evaluation.
 */
package org.alrera.sdao.core.permission;

import static org.alrera.sdao.example.Example.ADMIN;
import static org.alrera.sdao.example.Example.BOOLEAN;
import static org.alrera.sdao.example.Example.NOTE;
import static org.alrera.sdao.example.Example.READERS;
import static org.alrera.sdao.example.Example.SHARED;
import static org.alrera.sdao.example.Example.STRING;
import static org.alrera.sdao.example.Example.TEXT;
import static org.alrera.sdao.example.Example.USER;
import static org.alrera.sdao.example.Example.literal;
import static org.alrera.sdao.example.Example.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.expressions.AssociationEndCallExp;
import org.alrera.ocl.core.ast.expressions.AttributeCallExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.exceptions.OclEvaluationException;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.DefaultInternalSdaoVariableTable.Savepoint;
import org.alrera.sdao.core.DefaultSdaoTransaction;
import org.alrera.sdao.core.UpdateType;
import org.alrera.sdao.core.exceptions.IllegalSecurityConstraintEval;
import org.alrera.sdao.core.exceptions.IncorrectDeleteActionException;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;
import org.alrera.sdao.example.Example;
import org.alrera.sdao.example.ExampleRbacManager;
import org.alrera.sdao.example.MapRbacPolicy;
import org.alrera.sdao.memory.InMemorySdaDAO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbstractRbacManagerTest {

    private final InMemorySdaDAO dao = new InMemorySdaDAO();
    private final MapRbacPolicy policy = new MapRbacPolicy();
    /**
     * The users are created at field initialisation, before `setUp`; `setUp` then gives them their
     * admin flags.
     */
    private final ObjectValue<Long> alice = dao.create(USER);
    private final ObjectValue<Long> bob = dao.create(USER);
    /**
     * This counter is reset for each test, since JUnit builds a new instance per test method.
     */
    private int evaluated;
    private DefaultSdaoTransaction<Savepoint, Savepoint> tx;
    private OclExpression sharedNote;
    private OclExpression privateNote;

    @BeforeEach
    void setUp() {
        dao.update(alice, ADMIN, new OclValue<>(BOOLEAN, true), UpdateType.SET);
        dao.update(bob, ADMIN, new OclValue<>(BOOLEAN, false), UpdateType.SET);
        // The transaction must exist before `bindNote`, which binds into its variable table.
        openAs(alice);
        sharedNote = bindNote("shared", true);
        privateNote = bindNote("private", false);
        tx.getVariableTable().createVariable(new Variable("alice", null, USER), alice);
        tx.getVariableTable().createVariable(new Variable("bob", null, USER), bob);
    }

    /** A transaction for that user, whose manager counts the constraints it evaluates. */
    private void openAs(ObjectValue<Long> user) {
        // Calling `openAs` again replaces `tx` with one that has new variable tables, so the notes
        // and users bound in `setUp` are not in it.
        tx = Example.open(dao, policy, new ExampleRbacManager("editor", user) {
            @Override
            protected boolean executeConstraint(OclExpression constraint) throws IllegalSecurityConstraintEval {
                evaluated++;
                return super.executeConstraint(constraint);
            }
        });
    }

    private OclExpression bindNote(String name, boolean shared) {
        // The note is stored and flagged straight through the DAO, so no policy check applies to
        // the fixture.
        ObjectValue<Long> note = dao.create(NOTE);
        dao.update(note, SHARED, new OclValue<>(BOOLEAN, shared), UpdateType.SET);
        tx.getVariableTable().createVariable(new Variable(name, null, NOTE), note);
        return variable(name, NOTE);
    }

    private Object stored(OclExpression note, Property prop) {
        // This reads straight from the DAO, bypassing the manager. The assertions can then see
        // stored values even where the policy has no READ entry, whose default of false would
        // refuse the read.
        return dao.read(new AttributeCallExp(note, prop)).getValue();
    }

    @Test
    void createEvaluatesConstraintWithUserBound() throws Exception {
        policy.put("editor", NOTE, RbacAccessEnum.CREATE, new AttributeCallExp(variable("user", USER), ADMIN));
        // alice.admin is true, so the create passes. After switching to bob, whose flag is false,
        // the exception reports role "editor", resource NOTE and access CREATE.
        assertEquals(NOTE, tx.create(NOTE).getType());

        openAs(bob);
        SecuritySdaeException ex = assertThrows(SecuritySdaeException.class, () -> tx.create(NOTE));
        assertEquals(List.of("editor", NOTE, RbacAccessEnum.CREATE), List.of(ex.getRole(), ex.getResource(), ex.getAccessType()));
    }

    @Test
    void readOfAttributeFollowsConstraintOnSelf() throws Exception {
        dao.update((ObjectValue<Long>) tx.getVariableTable().getValue("shared"), TEXT, new OclValue<>(STRING, "hi"), UpdateType.SET);
        policy.put("editor", TEXT, RbacAccessEnum.READ, new AttributeCallExp(variable("self", NOTE), SHARED));

        // "self" is bound to the note being read, so only the shared note passes.
        assertEquals("hi", tx.read(new AttributeCallExp(sharedNote, TEXT)).getValue());
        SecuritySdaeException ex = assertThrows(SecuritySdaeException.class, () -> tx.read(new AttributeCallExp(privateNote, TEXT)));
        assertEquals(RbacAccessEnum.READ, ex.getAccessType());

        // After a check, the user table is active again with its bindings intact. The security
        // table, once activated, holds nothing, so evaluation bindings do not linger.
        assertFalse(tx.isSecVarTableActive());
        assertTrue(tx.getVariableTable().exists("shared"));
        tx.activateSecurityVariableTable();
        assertFalse(tx.getVariableTable().iterator().hasNext());
    }

    @Test
    void staticConstraintDecidesUpdateAtOnce() throws Exception {
        policy.put("editor", TEXT, RbacAccessEnum.UPDATE, literal(BOOLEAN, true));
        tx.update(sharedNote, TEXT, literal(STRING, "fast"), UpdateType.SET);
        assertEquals("fast", stored(sharedNote, TEXT));
        // The literal true constraint is applied without any evaluation; the literal false
        // constraint refuses the update and leaves the stored text unchanged.
        assertEquals(0, evaluated);

        policy.put("editor", TEXT, RbacAccessEnum.UPDATE, literal(BOOLEAN, false));
        assertThrows(SecuritySdaeException.class, () -> tx.update(sharedNote, TEXT, literal(STRING, "refused"), UpdateType.SET));
        assertEquals("fast", stored(sharedNote, TEXT));
    }

    @Test
    void setIsEvaluatedWithSourceAndValueBound() throws Exception {
        // TEXT updates depend on `self.shared`. SHARED updates depend only on "value", the new
        // value, so setting true passes and setting false is refused.
        policy.put("editor", TEXT, RbacAccessEnum.UPDATE, new AttributeCallExp(variable("self", NOTE), SHARED));
        policy.put("editor", SHARED, RbacAccessEnum.UPDATE, variable("value", BOOLEAN));

        tx.update(sharedNote, TEXT, literal(STRING, "ok"), UpdateType.SET);
        assertEquals("ok", stored(sharedNote, TEXT));
        SecuritySdaeException ex = assertThrows(SecuritySdaeException.class,
                () -> tx.update(privateNote, TEXT, literal(STRING, "no"), UpdateType.SET));
        // The refusal carries the rejected new value "no".
        assertEquals(List.of(RbacAccessEnum.UPDATE, "no"), List.of(ex.getAccessType(), ex.getNewValue().getValue()));

        tx.update(privateNote, SHARED, literal(BOOLEAN, true), UpdateType.SET);
        assertThrows(SecuritySdaeException.class, () -> tx.update(privateNote, SHARED, literal(BOOLEAN, false), UpdateType.SET));
        // On the private note, shared is first set to true (allowed), then false is refused, so
        // the stored value stays true.
        assertEquals(true, stored(privateNote, SHARED));
    }

    @Test
    void addAndRemoveAreCheckedAsCreateAndDeleteWithTargetBound() throws Exception {
        OclExpression isAdmin = new AttributeCallExp(variable("target", USER), ADMIN);
        // ADD is checked against CREATE and REMOVE against DELETE, with "target" bound to the user
        // added or removed.
        policy.put("editor", READERS, RbacAccessEnum.CREATE, isAdmin);
        policy.put("editor", READERS, RbacAccessEnum.DELETE, isAdmin);

        tx.update(sharedNote, READERS, variable("alice", USER), UpdateType.ADD);
        assertThrows(SecuritySdaeException.class, () -> tx.update(sharedNote, READERS, variable("bob", USER), UpdateType.ADD));

        // Even with CREATE now false, REMOVE still follows the DELETE entry: bob (not an admin) is
        // refused and alice is removed, leaving an empty list.
        policy.put("editor", READERS, RbacAccessEnum.CREATE, literal(BOOLEAN, false));
        assertThrows(SecuritySdaeException.class, () -> tx.update(sharedNote, READERS, variable("bob", USER), UpdateType.REMOVE));
        tx.update(sharedNote, READERS, variable("alice", USER), UpdateType.REMOVE);
        assertEquals(List.of(), dao.read(new AssociationEndCallExp(sharedNote, READERS)).getValue());
    }

    @Test
    void deleteFollowsConstraintOnSelf() throws Exception {
        // The delete is decided by `self.shared`: the private note is refused and left in place,
        // while the shared note is removed.
        policy.put("editor", NOTE, RbacAccessEnum.DELETE, new AttributeCallExp(variable("self", NOTE), SHARED));

        assertThrows(SecuritySdaeException.class, () -> tx.delete(privateNote));
        tx.delete(sharedNote);
        assertThrows(OclEvaluationException.class, () -> stored(sharedNote, TEXT));
        assertEquals(false, stored(privateNote, SHARED));

        policy.put("editor", USER, RbacAccessEnum.DELETE, literal(BOOLEAN, true));
        policy.put("editor", READERS, RbacAccessEnum.READ, literal(BOOLEAN, true));
        // Deleting an association end expression is refused as an incorrect action even though the
        // USER DELETE and READERS READ entries allow access.
        assertThrows(IncorrectDeleteActionException.class, () -> tx.delete(new AssociationEndCallExp(privateNote, READERS)));
    }

    @Test
    void constraintThatCannotBeEvaluatedCarriesItsContext() {
        // "nobody" is never bound, so both constraints fail to evaluate and raise
        // `IllegalSecurityConstraintEval` rather than a plain refusal.
        policy.put("editor", NOTE, RbacAccessEnum.DELETE, variable("nobody", BOOLEAN));
        policy.put("editor", NOTE, RbacAccessEnum.CREATE, variable("nobody", BOOLEAN));

        IllegalSecurityConstraintEval ex = assertThrows(IllegalSecurityConstraintEval.class, () -> tx.delete(sharedNote));
        // For the delete, the exception carries the role, the user value alice, the resource, the
        // access type and the note. Its text has no "target/value" part.
        assertEquals(List.of("editor", alice, NOTE, RbacAccessEnum.DELETE, tx.getVariableTable().getValue("shared")),
                List.of(ex.getRole(), ex.getUser(), ex.getResource(), ex.getAccessType(), ex.getObject()));
        assertFalse(ex.toString().contains("target/value"));

        ex = assertThrows(IllegalSecurityConstraintEval.class, () -> tx.create(NOTE));
        // A create has no object yet, so its text shows "self = Unknown". Even after the failure,
        // the security table is not left active.
        assertTrue(ex.toString().contains("self = Unknown"), ex.toString());
        assertFalse(tx.isSecVarTableActive());
    }
}
