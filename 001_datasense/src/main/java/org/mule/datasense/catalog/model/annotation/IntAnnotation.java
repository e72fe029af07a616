/*
 * A stateless type annotation named "int".
 */
package org.mule.datasense.catalog.model.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * Marks a number that only takes whole values.
 */
public class IntAnnotation implements TypeAnnotation {

    @Override
    public String getName() {
        return "int";
    }

    @Override
    public boolean equals(Object o) {
        // With no state, every instance equals every other.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        // Derived from the class name, so equal instances hash alike.
        return getClass().getName().hashCode();
    }
}
