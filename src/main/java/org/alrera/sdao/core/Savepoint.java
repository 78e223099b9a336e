/*
 * Bound on the savepoint type that SdaDAO creates, releases and rolls back to.
 */
package org.alrera.sdao.core;

public interface Savepoint {
}
