/*
 * Checks the data side of `DefaultSdaoTransaction`: create, read, SET/ADD/REMOVE updates, delete,
 * rollback to a savepoint or to the last commit, and close. The manager is `AllowAllRbacManager`,
 * so the empty policy's false defaults are expected to refuse nothing. The last test switches to
 * `DenyAllRbacManager` on the same DAO. JUnit 5 creates a new instance for each test method, so
 * every test starts with its own DAO and transaction.
 */
package org.alrera.sdao.core;

import static org.alrera.sdao.example.Example.BOOLEAN;
import static org.alrera.sdao.example.Example.NOTE;
import static org.alrera.sdao.example.Example.READERS;
import static org.alrera.sdao.example.Example.STRING;
import static org.alrera.sdao.example.Example.TEXT;
import static org.alrera.sdao.example.Example.USER;
import static org.alrera.sdao.example.Example.literal;
import static org.alrera.sdao.example.Example.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.UmlEnum;
import org.alrera.ocl.core.ast.annotations.EntityAnnotation;
import org.alrera.ocl.core.ast.expressions.AssociationEndCallExp;
import org.alrera.ocl.core.ast.expressions.AttributeCallExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.exceptions.OclEvaluationException;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.DefaultInternalSdaoVariableTable.Savepoint;
import org.alrera.sdao.core.exceptions.IncorrectCreateActionException;
import org.alrera.sdao.core.exceptions.IncorrectDeleteActionException;
import org.alrera.sdao.core.exceptions.IncorrectUpdateActionException;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;
import org.alrera.sdao.core.exceptions.TransactionClosedException;
import org.alrera.sdao.core.permission.AllowAllRbacManager;
import org.alrera.sdao.core.permission.DenyAllRbacManager;
import org.alrera.sdao.example.Example;
import org.alrera.sdao.example.MapRbacPolicy;
import org.alrera.sdao.memory.InMemorySdaDAO;
import org.junit.jupiter.api.Test;

class DefaultSdaoTransactionTest {

    /**
     * PLAIN has no `EntityAnnotation` and is not among the transaction's valid classes; the tests
     * use it wherever an action must be refused.
     */
    private static final UmlClass PLAIN = new UmlClass("notes::Plain");

    private final InMemorySdaDAO dao = new InMemorySdaDAO();
    private final DefaultSdaoTransaction<Savepoint, Savepoint> tx = Example.open(dao, new MapRbacPolicy(), new AllowAllRbacManager());

    /** Stores an object straight in the DAO and binds it to a user variable. */
    private OclExpression bind(String name, UmlClass type) {
        // Because the object comes from `dao.create`, `tx.create`'s class checks are skipped; this
        // is how a PLAIN object can be bound at all.
        tx.getVariableTable().createVariable(new Variable(name, null, type), dao.create(type));
        return variable(name, type);
    }

    private OclValue<?> text(OclExpression note) throws Exception {
        // Reading through `tx` rather than the DAO means the read goes through the manager's READ
        // check.
        return tx.read(new AttributeCallExp(note, TEXT));
    }

    @Test
    void createGivesNewObjectOfTheClass() throws Exception {
        ObjectValue<Long> first = tx.create(NOTE);

        assertEquals(NOTE, first.getType());
        assertNotEquals(first, tx.create(NOTE));
    }

    @Test
    void createRejectsWhatIsNotAValidEntityClass() {
        // The rejected cases are: null; an enum even though it is annotated; a class without the
        // annotation; an annotated class that is not registered; and an annotated class with
        // NOTE's exact path that is a different instance.
        for (UmlClass rejected : Arrays.asList(null,
                new UmlEnum("notes::Color", new EntityAnnotation()),
                PLAIN,
                new UmlClass("notes::Unknown", new EntityAnnotation()),
                new UmlClass(NOTE.getPath(), new EntityAnnotation()))) {
            // `String.valueOf` is used so that the null case produces the message "null" instead
            // of failing.
            assertThrows(IncorrectCreateActionException.class, () -> tx.create(rejected), String.valueOf(rejected));
        }
    }

    @Test
    void readsVariableThenAttribute() throws Exception {
        OclExpression note = bind("n", NOTE);
        // The text is written straight through the DAO so that this test exercises only the read
        // path.
        dao.update((ObjectValue<Long>) tx.getVariableTable().getValue("n"), TEXT, new OclValue<>(STRING, "hi"), UpdateType.SET);

        // Reading a bare variable gives back its bound object.
        assertEquals(tx.getVariableTable().getValue("n"), tx.read(note));
        assertEquals("hi", text(note).getValue());
    }

    @Test
    void updateSetThenAddAndRemove() throws Exception {
        OclExpression note = bind("n", NOTE);
        OclExpression user = bind("u", USER);
        OclExpression readers = new AssociationEndCallExp(note, READERS);

        tx.update(note, TEXT, literal(STRING, "set"), UpdateType.SET);
        assertEquals("set", text(note).getValue());

        // ADD appends the user object to the readers list, and REMOVE takes it out again, leaving
        // an empty list rather than null.
        tx.update(note, READERS, user, UpdateType.ADD);
        assertEquals(List.of(tx.read(user)), tx.read(readers).getValue());
        tx.update(note, READERS, user, UpdateType.REMOVE);
        assertEquals(List.of(), tx.read(readers).getValue());
    }

    @Test
    void updateRejectsWrongTypes() {
        OclExpression note = bind("n", NOTE);
        OclExpression plain = bind("p", PLAIN);

        // Three refusals: a Boolean value for a String attribute, ADD on a single-valued
        // attribute, and TEXT on an object of a class that does not own it.
        assertThrows(IncorrectUpdateActionException.class, () -> tx.update(note, TEXT, literal(BOOLEAN, true), UpdateType.SET));
        assertThrows(IncorrectUpdateActionException.class, () -> tx.update(note, TEXT, literal(STRING, "x"), UpdateType.ADD));
        assertThrows(IncorrectUpdateActionException.class, () -> tx.update(plain, TEXT, literal(STRING, "x"), UpdateType.SET));
    }

    @Test
    void deleteRemovesTheObject() throws Exception {
        OclExpression note = bind("n", NOTE);

        tx.delete(note);

        // After the delete, reading an attribute of the removed object fails during evaluation. A
        // PLAIN object cannot be deleted at all.
        assertThrows(OclEvaluationException.class, () -> text(note));
        assertThrows(IncorrectDeleteActionException.class, () -> tx.delete(bind("p", PLAIN)));
    }

    @Test
    void rollbackToSavepointUndoesDaoAndVariables() throws Exception {
        OclExpression note = bind("n", NOTE);
        // The savepoint is taken after "n" is bound, so "n" survives the rollback. The later text
        // and the "later" binding are undone, and the text goes back to null.
        DefaultSdaoTransaction.TransactionSavepoint<Savepoint, Savepoint> savepoint = tx.createSavepoint();
        tx.update(note, TEXT, literal(STRING, "after"), UpdateType.SET);
        bind("later", NOTE);

        tx.rollback(savepoint);

        assertEquals(null, text(note).getValue());
        assertFalse(tx.getVariableTable().exists("later"));
        DefaultSdaoTransaction.TransactionSavepoint<Savepoint, Savepoint> foreign =
                Example.open(new InMemorySdaDAO(), new MapRbacPolicy(), new AllowAllRbacManager()).createSavepoint();
        assertThrows(IllegalArgumentException.class, () -> tx.rollback(foreign));
    }

    @Test
    void rollbackReturnsToLastCommit() throws Exception {
        OclExpression note = bind("n", NOTE);
        tx.update(note, TEXT, literal(STRING, "kept"), UpdateType.SET);
        // The commit fixes "kept"; rollback returns there, undoing both the "lost" update and the
        // "later" binding.
        tx.commit();
        tx.update(note, TEXT, literal(STRING, "lost"), UpdateType.SET);
        bind("later", NOTE);

        tx.rollback();

        assertEquals("kept", text(note).getValue());
        assertFalse(tx.getVariableTable().exists("later"));
    }

    @Test
    void closeIsIdempotentAndEndsTheTransaction() {
        tx.close();
        // The second `close` must not throw.
        tx.close();

        assertThrows(TransactionClosedException.class, tx::commit);
    }

    @Test
    void denyAllRefusesWritesAndAttributeReads() throws Exception {
        // This transaction shares the DAO but uses a deny-all manager. Create, update, delete and
        // attribute reads are all refused, while reading a bare variable is still allowed.
        DefaultSdaoTransaction<Savepoint, Savepoint> denied = Example.open(dao, new MapRbacPolicy(), new DenyAllRbacManager());
        denied.getVariableTable().createVariable(new Variable("n", null, NOTE), dao.create(NOTE));
        OclExpression note = variable("n", NOTE);

        assertThrows(SecuritySdaeException.class, () -> denied.create(NOTE));
        assertThrows(SecuritySdaeException.class, () -> denied.update(note, TEXT, literal(STRING, "x"), UpdateType.SET));
        assertThrows(SecuritySdaeException.class, () -> denied.delete(note));
        assertThrows(SecuritySdaeException.class, () -> denied.read(new AttributeCallExp(note, TEXT)));
        assertTrue(denied.read(note) instanceof ObjectValue);
    }
}
