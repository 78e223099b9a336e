// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast.annotations;

/**
 * Marks a class of the model as an entity, whose objects are stored.
 */
public class EntityAnnotation {
}
