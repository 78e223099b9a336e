// Stand-in for the OCL library (org.alrera.ocl.core), which no registry serves: only what this project calls.
package org.alrera.ocl.core.ast;

import org.alrera.ocl.core.ast.types.Classifier;

/**
 * A class of the model, known by its path (such as "shop::Order"), and named by the last part of
 * it. It holds its annotations as plain objects.
 */
public class UmlClass extends Classifier {
    private final String path;
    private final Object[] annotations;

    public UmlClass(String path, Object... annotations) {
        super(path.substring(path.lastIndexOf(':') + 1));
        this.path = path;
        this.annotations = annotations;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the annotation of that type, or null when the class has none.
     */
    public <A> A getAnnotation(Class<A> annotationType) {
        for (Object annotation : annotations) {
            if (annotationType.isInstance(annotation)) {
                return annotationType.cast(annotation);
            }
        }

        return null;
    }
}
