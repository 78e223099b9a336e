package org.alrera.sdao.core.permission;

/**
 * Use to check the access type in permission. One value per CRUD operation a permission
 * constraint can restrict.
 *
 *
 */
public enum RbacAccessEnum {

    CREATE,
    READ,
    UPDATE,
    DELETE
}
