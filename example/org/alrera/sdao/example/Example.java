/*
 * Sets up a small notes model (users with an admin flag; notes with text, a shared flag and a
 * collection of readers) and walks one transaction through create, update, read, an association
 * add, a refused delete, a savepoint rollback, commit then rollback, and close, printing each
 * outcome. `open` has to build the transaction first, because the DAO and, for
 * `AbstractRbacManager` subclasses, the manager are then handed that same transaction. `variable`
 * and `literal` build the small OCL expressions that both the policy constraints and the
 * transaction calls take.
 */
package org.alrera.sdao.example;

import java.util.List;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.annotations.EntityAnnotation;
import org.alrera.ocl.core.ast.expressions.AssociationEndCallExp;
import org.alrera.ocl.core.ast.expressions.AttributeCallExp;
import org.alrera.ocl.core.ast.expressions.LiteralExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.expressions.Variable;
import org.alrera.ocl.core.ast.expressions.VariableExp;
import org.alrera.ocl.core.ast.types.Classifier;
import org.alrera.ocl.core.ast.types.CollectionType;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.DefaultInternalSdaoVariableTable;
import org.alrera.sdao.core.DefaultSdaoTransaction;
import org.alrera.sdao.core.DefaultSdaoTransactionBuilder;
import org.alrera.sdao.core.UpdateType;
import org.alrera.sdao.core.exceptions.SecuritySdaeException;
import org.alrera.sdao.core.exceptions.TransactionClosedException;
import org.alrera.sdao.core.permission.AbstractRbacManager;
import org.alrera.sdao.core.permission.RbacAccessEnum;
import org.alrera.sdao.core.permission.RbacManager;
import org.alrera.sdao.core.permission.RbacPolicy;
import org.alrera.sdao.memory.InMemorySdaDAO;

/**
 * Starts the library as a caller does: a small model of users and notes, a policy for the role
 * "editor", and a transaction over the in-memory storage stand-in; then runs each job once.
 */
public class Example {

    public static final Classifier BOOLEAN = new Classifier("Boolean");
    public static final Classifier STRING = new Classifier("String");
    /**
     * Both entity classes carry an `EntityAnnotation`. The tests expect `create` to refuse a class
     * without one, and also an annotated class that is a different instance with NOTE's own path,
     * so a class is matched by instance, not by its path.
     */
    public static final UmlClass USER = new UmlClass("notes::User", new EntityAnnotation());
    public static final UmlClass NOTE = new UmlClass("notes::Note", new EntityAnnotation());
    /**
     * ADMIN is the flag that the CREATE constraints read, as `user.admin` for creating a note and
     * as `target.admin` for adding a reader.
     */
    public static final Property ADMIN = new Property(USER, "admin", BOOLEAN);
    public static final Property TEXT = new Property(NOTE, "text", STRING);
    public static final Property SHARED = new Property(NOTE, "shared", BOOLEAN);
    /**
     * READERS is typed as a collection of USER, so it is changed with ADD and REMOVE. The tests
     * expect ADD on the single String attribute TEXT to be refused.
     */
    public static final Property READERS = new Property(NOTE, "readers", new CollectionType(USER));

    /**
     * Builds a transaction over the model's classes with two variable tables, and hands it to the
     * storage and, when it is policy-driven, to the manager.
     */
    public static DefaultSdaoTransaction<DefaultInternalSdaoVariableTable.Savepoint, DefaultInternalSdaoVariableTable.Savepoint> open(
            InMemorySdaDAO dao, RbacPolicy<String> policy, RbacManager manager) {
        // The two variable tables are created fresh for each transaction: the user table, which
        // callers bind names in, and a separate security table, which the tests show is active
        // only while a constraint is checked.
        @SuppressWarnings("unchecked")
        DefaultSdaoTransaction<DefaultInternalSdaoVariableTable.Savepoint, DefaultInternalSdaoVariableTable.Savepoint> tx =
                new DefaultSdaoTransactionBuilder<DefaultInternalSdaoVariableTable.Savepoint, DefaultInternalSdaoVariableTable.Savepoint>()
                        .setValidClasses(List.of(USER, NOTE))
                        .setRbacPolicy(policy)
                        .setDao(dao)
                        .setRbaManager(manager)
                        .setUserVariableTable(new DefaultInternalSdaoVariableTable())
                        .setSecurityVariableTable(new DefaultInternalSdaoVariableTable())
                        .build();

        // The DAO gets the transaction as its variable table provider. This lets DAO reads of
        // expressions such as `AttributeCallExp(VariableExp, …)` resolve variable names against
        // the transaction's tables, which the tests' direct `dao.read` calls depend on.
        dao.setVariableTableProvider(tx);

        // Only an `AbstractRbacManager` is given the transaction back; any other `RbacManager`
        // passed in is left as it is.
        if (manager instanceof AbstractRbacManager) {
            ((AbstractRbacManager) manager).setTrans(tx);
        }

        return tx;
    }

    /**
     * Only the name and type are recorded; the value is looked up when the expression is
     * evaluated. A name that is unbound at that moment, such as "nobody" in the tests, fails only
     * then.
     */
    public static OclExpression variable(String name, Classifier type) {
        return new VariableExp(new Variable(name, null, type));
    }

    /**
     * A literal constraint such as `literal(BOOLEAN, true)` is a constant. The tests show the
     * manager decides it without evaluating anything, since the evaluation counter stays at 0.
     */
    public static OclExpression literal(Classifier type, Object value) {
        return new LiteralExp(new OclValue<>(type, value));
    }

    public static void main(String[] args) throws Exception {
        InMemorySdaDAO dao = new InMemorySdaDAO();
        // The signed-in user is already stored when the session starts.
        ObjectValue<Long> alice = dao.create(USER);
        // This sets alice.admin to true straight through the DAO, before any transaction exists,
        // so no policy check applies. It is what later makes `user.admin` and `target.admin` hold
        // for her.
        dao.update(alice, ADMIN, new OclValue<>(BOOLEAN, true), UpdateType.SET);
        dao.commit();

        // No DELETE entry is given for NOTE, so `MapRbacPolicy` answers with literal false and the
        // delete below is refused. TEXT READ depends on the note's own shared flag, and both
        // CREATE entries depend on an admin flag.
        MapRbacPolicy policy = new MapRbacPolicy()
                .put("editor", NOTE, RbacAccessEnum.CREATE, new AttributeCallExp(variable("user", USER), ADMIN))
                .put("editor", TEXT, RbacAccessEnum.READ, new AttributeCallExp(variable("self", NOTE), SHARED))
                .put("editor", TEXT, RbacAccessEnum.UPDATE, literal(BOOLEAN, true))
                .put("editor", SHARED, RbacAccessEnum.UPDATE, literal(BOOLEAN, true))
                .put("editor", READERS, RbacAccessEnum.READ, literal(BOOLEAN, true))
                .put("editor", READERS, RbacAccessEnum.CREATE, new AttributeCallExp(variable("target", USER), ADMIN));
        // The manager is built with role "editor" and alice as the user value; constraints refer
        // to that user through the variable "user".
        DefaultSdaoTransaction<DefaultInternalSdaoVariableTable.Savepoint, DefaultInternalSdaoVariableTable.Savepoint> tx =
                open(dao, policy, new ExampleRbacManager("editor", alice));

        // The names are bound in the user variable table so that later expressions can refer to
        // them. Each `tx.create(NOTE)` runs the NOTE CREATE constraint `user.admin`, which holds
        // for alice.
        tx.getVariableTable().createVariable(new Variable("me", null, USER), alice);
        tx.getVariableTable().createVariable(new Variable("mine", null, NOTE), tx.create(NOTE));
        tx.getVariableTable().createVariable(new Variable("other", null, NOTE), tx.create(NOTE));
        System.out.println("create (user.admin holds): " + tx.getVariableTable().getValue("mine")
                + " and " + tx.getVariableTable().getValue("other"));

        // The same VariableExp is reused; each evaluation looks "mine" up again in the current
        // table.
        OclExpression mine = variable("mine", NOTE);
        // The SHARED update constraint is literal true. Setting mine to true and other to false is
        // what decides the two TEXT reads below.
        tx.update(mine, SHARED, literal(BOOLEAN, true), UpdateType.SET);
        tx.update(variable("other", NOTE), SHARED, literal(BOOLEAN, false), UpdateType.SET);
        tx.update(mine, TEXT, literal(STRING, "draft 1"), UpdateType.SET);
        System.out.println("update SET mine.shared = true, other.shared = false, mine.text = 'draft 1' (static true, fast check): done");

        // For a read of TEXT the manager binds "self" to the note; mine.shared is true, so
        // `self.shared` holds.
        System.out.println("read mine.text (self.shared holds): " + tx.read(new AttributeCallExp(mine, TEXT)));
        try {
            // Here other.shared is false, so the constraint evaluates to false and a
            // `SecuritySdaeException` is raised, reporting the role, access type and resource.
            tx.read(new AttributeCallExp(variable("other", NOTE), TEXT));
        } catch (SecuritySdaeException ex) {
            System.out.println("read other.text (self.shared does not hold): refused, " + ex.getRole()
                    + " " + ex.getAccessType() + " " + ex.getResource());
        }

        // ADD on READERS is checked against the READERS CREATE entry, with "target" bound to the
        // added user. For alice `target.admin` is true. The read that follows passes because
        // READERS READ is literal true.
        tx.update(mine, READERS, variable("me", USER), UpdateType.ADD);
        System.out.println("update ADD me to mine.readers (target.admin holds): "
                + tx.read(new AssociationEndCallExp(mine, READERS)));

        try {
            // The delete is checked against DELETE on NOTE, which has no entry and so falls back
            // to false.
            tx.delete(mine);
        } catch (SecuritySdaeException ex) {
            System.out.println("delete mine (no DELETE constraint, so false): refused, " + ex.getRole()
                    + " " + ex.getAccessType() + " " + ex.getResource());
        }

        // The savepoint covers both the DAO state and the variable tables, as
        // `rollbackToSavepointUndoesDaoAndVariables` in the tests checks.
        DefaultSdaoTransaction.TransactionSavepoint<DefaultInternalSdaoVariableTable.Savepoint, DefaultInternalSdaoVariableTable.Savepoint> savepoint =
                tx.createSavepoint();
        tx.update(mine, TEXT, literal(STRING, "draft 2"), UpdateType.SET);
        // This undoes only what came after the savepoint, so the text reads back as 'draft 1'.
        tx.rollback(savepoint);
        System.out.println("rollback to a savepoint taken before 'draft 2': mine.text = " + tx.read(new AttributeCallExp(mine, TEXT)));

        // Commit moves the point that a plain `rollback` returns to, so 'draft 3' is discarded
        // while 'draft 1' stays.
        tx.commit();
        tx.update(mine, TEXT, literal(STRING, "draft 3"), UpdateType.SET);
        tx.rollback();
        System.out.println("commit, 'draft 3', then rollback: mine.text = " + tx.read(new AttributeCallExp(mine, TEXT)));

        tx.close();
        try {
            // After `close`, `commit` throws `TransactionClosedException`; the tests also show
            // that calling `close` twice does not throw.
            tx.commit();
        } catch (TransactionClosedException ex) {
            System.out.println("close, then commit: " + ex.getMessage());
        }
    }
}
