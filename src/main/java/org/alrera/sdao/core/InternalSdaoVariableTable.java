/*
 * Lets a variable table take part in transaction commit, savepoints of type S and rollback.
 */
package org.alrera.sdao.core;

public interface InternalSdaoVariableTable<S> {
    SdaoVariableTable getExternalSdaoVariableTable();

    void commit();

    S createSavepoint();

    void rollback(S varSavepoint);

    void rollback();

    void releaseSavepoint(S varSavepoint);
}
