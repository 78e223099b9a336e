package org.alrera.sdao.core;

import java.io.Serializable;

import org.alrera.ocl.core.vartables.IVariableTable;

/**
 * Adds clear() to IVariableTable and makes the table Serializable.
 */
public interface SdaoVariableTable extends Serializable, IVariableTable {
    /**
     * Removes all the variables of the table.
     */
    void clear();
}
