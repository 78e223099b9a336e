package org.alrera.sdao.core;

import java.io.Serializable;

/**
 * Represent the type of updating that will enforce a <tt>write</tt> action on a
 * property of an object value. The type of update will determine the table
 * specific operations to be done.
 *
 */
public enum UpdateType implements Serializable {

    /**
     * Setting value is the simplest action. An ordinary value is replaced
     * by another one.
     */
    SET,
    /**
     * Remove action means replacing a collection of objects by another
     * which is obtained removing some objects.
     */
    REMOVE,
    /**
     * Add action means replacing a collection of objects by another
     * which is obtained adding some objects.
     */
    ADD,
}
