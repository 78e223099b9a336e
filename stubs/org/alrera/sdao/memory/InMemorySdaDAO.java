// Stand-in for the storage layer beneath SdaDAO (a database that evaluates OCL queries), which no
// registry serves: it keeps the objects in memory.
package org.alrera.sdao.memory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alrera.ocl.core.ast.Property;
import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.ocl.core.ast.UmlObject;
import org.alrera.ocl.core.ast.expressions.AssociationEndCallExp;
import org.alrera.ocl.core.ast.expressions.AttributeCallExp;
import org.alrera.ocl.core.ast.expressions.FeatureCallExp;
import org.alrera.ocl.core.ast.expressions.OclExpression;
import org.alrera.ocl.core.ast.expressions.VariableExp;
import org.alrera.ocl.core.ast.types.CollectionType;
import org.alrera.ocl.core.ast.utils.OclExpressionVisitorAdapter;
import org.alrera.ocl.core.exceptions.OclEvaluationException;
import org.alrera.ocl.core.values.ObjectValue;
import org.alrera.ocl.core.values.OclValue;
import org.alrera.sdao.core.IVariableTableProvider;
import org.alrera.sdao.core.Savepoint;
import org.alrera.sdao.core.SdaDAO;
import org.alrera.sdao.core.UpdateType;
import org.alrera.sdao.core.exceptions.SdaImplementationException;
import org.alrera.sdao.core.exceptions.TransactionClosedException;

/**
 * Keeps each object with the values of its properties. A query reads variables from the table that
 * the provider (the transaction) has active. Commits and savepoints are copies of the whole state.
 */
public class InMemorySdaDAO implements SdaDAO<InMemorySdaDAO.Snapshot> {

    private static final long serialVersionUID = 1L;

    private Map<UmlObject<Long>, Map<Property, OclValue<?>>> objects = new HashMap<>();
    private Map<UmlObject<Long>, Map<Property, OclValue<?>>> committed = new HashMap<>();
    private long nextId = 1;
    private boolean closed;
    private IVariableTableProvider variableTableProvider;

    public void setVariableTableProvider(IVariableTableProvider variableTableProvider) {
        this.variableTableProvider = variableTableProvider;
    }

    @Override
    public ObjectValue<Long> create(UmlClass entity) throws TransactionClosedException {
        checkOpen();
        UmlObject<Long> object = new UmlObject<>(nextId++, entity);
        objects.put(object, new HashMap<>());
        return new ObjectValue<>(object);
    }

    @Override
    public OclValue<?> read(OclExpression query) throws OclEvaluationException, TransactionClosedException {
        checkOpen();
        return query.accept(new Evaluator(), null);
    }

    /**
     * SET stores the value; ADD and REMOVE add or remove it, or each element of a collection value,
     * in a new copy of the property's collection.
     */
    @Override
    public void update(ObjectValue<Long> object, Property prop, OclValue<?> value, UpdateType ut) throws TransactionClosedException, SdaImplementationException {
        checkOpen();
        Map<Property, OclValue<?>> values = storedValues(object);

        if (ut == UpdateType.SET) {
            values.put(prop, value);
            return;
        }

        List<Object> elements = new ArrayList<>((Collection<?>) valueOf(values, prop).getValue());
        Collection<?> changed = value.getType() instanceof CollectionType ? (Collection<?>) value.getValue() : List.of(value);

        for (Object element : changed) {
            if (ut == UpdateType.ADD) {
                elements.add(element);
            } else {
                elements.remove(element);
            }
        }

        values.put(prop, new OclValue<>(prop.getType(), elements));
    }

    @Override
    public void delete(ObjectValue<Long> object) throws TransactionClosedException, SdaImplementationException {
        checkOpen();
        storedValues(object);
        objects.remove(object.getValue());
    }

    @Override
    public void commit() throws TransactionClosedException {
        checkOpen();
        committed = copy(objects);
    }

    @Override
    public Snapshot createSavepoint() throws TransactionClosedException {
        checkOpen();
        return new Snapshot(copy(objects));
    }

    /**
     * A snapshot holds its own copy, so there is nothing to free.
     */
    @Override
    public void releaseSavepoint(Snapshot savepoint) throws TransactionClosedException {
        checkOpen();
    }

    @Override
    public void rollback() throws TransactionClosedException {
        checkOpen();
        objects = copy(committed);
    }

    @Override
    public void rollback(Snapshot savepoint) throws TransactionClosedException {
        checkOpen();
        objects = copy(savepoint.objects);
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() throws TransactionClosedException {
        if (closed) {
            throw new TransactionClosedException();
        }
    }

    private Map<Property, OclValue<?>> storedValues(ObjectValue<Long> object) throws SdaImplementationException {
        Map<Property, OclValue<?>> values = objects.get(object.getValue());

        if (values == null) {
            throw new SdaImplementationException(object + " is not stored");
        }

        return values;
    }

    /**
     * A property never set reads as an empty collection for a collection type, else as null.
     */
    private static OclValue<?> valueOf(Map<Property, OclValue<?>> values, Property prop) {
        OclValue<?> value = values.get(prop);

        if (value != null) {
            return value;
        }

        return new OclValue<>(prop.getType(), prop.getType() instanceof CollectionType ? List.of() : null);
    }

    private static Map<UmlObject<Long>, Map<Property, OclValue<?>>> copy(Map<UmlObject<Long>, Map<Property, OclValue<?>>> state) {
        Map<UmlObject<Long>, Map<Property, OclValue<?>>> copied = new HashMap<>();
        state.forEach((object, values) -> copied.put(object, new HashMap<>(values)));
        return copied;
    }

    /**
     * A state of the objects, taken by createSavepoint().
     */
    public static class Snapshot implements Savepoint {
        private final Map<UmlObject<Long>, Map<Property, OclValue<?>>> objects;

        private Snapshot(Map<UmlObject<Long>, Map<Property, OclValue<?>>> objects) {
            this.objects = objects;
        }
    }

    /**
     * Evaluates variable references, property calls on stored objects, and whatever has a static
     * value.
     */
    private class Evaluator extends OclExpressionVisitorAdapter<OclValue<?>, Void> {

        @Override
        protected OclValue<?> visitOclExpression(OclExpression exp, Void argument) {
            OclValue<?> value = exp.getStaticEvaluation();

            if (value == null) {
                throw new OclEvaluationException(exp);
            }

            return value;
        }

        @Override
        public OclValue<?> visit(VariableExp exp, Void argument) {
            return variableTableProvider.getVariableTable().getValue(exp.getVariable().getName());
        }

        @Override
        public OclValue<?> visit(AttributeCallExp exp, Void argument) {
            return propertyValue(exp, exp.getReferredAttribute());
        }

        @Override
        public OclValue<?> visit(AssociationEndCallExp exp, Void argument) {
            return propertyValue(exp, exp.getReferredAssociationEnd());
        }

        private OclValue<?> propertyValue(FeatureCallExp exp, Property prop) {
            Map<Property, OclValue<?>> values = objects.get(exp.getSource().accept(this, null).getValue());

            if (values == null) {
                throw new OclEvaluationException(exp);
            }

            return valueOf(values, prop);
        }
    }
}
