/*
 * Supplies one variable table, which SdaoTransaction provides as its active table.
 */
package org.alrera.sdao.core;

import org.alrera.ocl.core.vartables.IVariableTable;

public interface IVariableTableProvider {
    IVariableTable getVariableTable();

}
