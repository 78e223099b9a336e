/*
 * Collects the six collaborators of a DefaultSdaoTransaction through chained setters and passes
 * them unchanged to its constructor in build(). Setters return the raw builder type, and nothing
 * checks that each one was called.
 */
package org.alrera.sdao.core;

import java.util.Collection;

import org.alrera.ocl.core.ast.UmlClass;
import org.alrera.sdao.core.permission.RbacManager;
import org.alrera.sdao.core.permission.RbacPolicy;

public class DefaultSdaoTransactionBuilder<VS1, VS2> {
    private Collection<UmlClass> validClasses;
    private RbacPolicy<String> rbacPolicy;
    private SdaDAO dao;
    private RbacManager rbaManager;
    private InternalSdaoVariableTable<VS1> userVariableTable;
    private InternalSdaoVariableTable<VS2> securityVariableTable;

    public DefaultSdaoTransactionBuilder setValidClasses(Collection<UmlClass> validClasses) {
        this.validClasses = validClasses;

        return this;
    }

    public DefaultSdaoTransactionBuilder setRbacPolicy(RbacPolicy<String> rbacPolicy) {
        this.rbacPolicy = rbacPolicy;

        return this;
    }

    public DefaultSdaoTransactionBuilder setDao(SdaDAO dao) {
        this.dao = dao;

        return this;
    }

    public DefaultSdaoTransactionBuilder setRbaManager(RbacManager rbaManager) {
        this.rbaManager = rbaManager;

        return this;
    }

    public DefaultSdaoTransactionBuilder setUserVariableTable(InternalSdaoVariableTable<VS1> userVariableTable) {
        this.userVariableTable = userVariableTable;

        return this;
    }

    public DefaultSdaoTransactionBuilder setSecurityVariableTable(InternalSdaoVariableTable<VS2> securityVariableTable) {
        this.securityVariableTable = securityVariableTable;

        return this;
    }

    /**
     * Unset fields are passed as null. A null validClasses makes the constructor's for-each loop
     * throw NullPointerException.
     */
    public DefaultSdaoTransaction<VS1, VS2> build() {
        return new DefaultSdaoTransaction<>(validClasses, rbacPolicy, dao, rbaManager, userVariableTable, securityVariableTable);
    }
}
