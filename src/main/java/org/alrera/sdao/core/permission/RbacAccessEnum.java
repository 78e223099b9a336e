package org.alrera.sdao.core.permission;

/**
 * Use to check the access type in permission
 *
 *
 */
public enum RbacAccessEnum {

    /**
     * One value per CRUD operation a permission constraint can restrict.
     */
    CREATE,
    READ,
    UPDATE,
    DELETE
}
