/*
 * A type annotation named "example" holding the sample text as its single property, "value".
 */
package org.mule.datasense.catalog.model.annotation;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * The sample a type was inferred from.
 */
public class ExampleAnnotation implements TypeAnnotation {

    private final String value;

    public ExampleAnnotation(String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "example";
    }

    @Override
    public Map<String, Object> getProperties() {
        // A fresh one-entry map on each call; a null value is kept as an entry.
        return Collections.singletonMap("value", value);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the exact class and the sample text.
        return o != null && getClass() == o.getClass() && Objects.equals(value, ((ExampleAnnotation) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), value);
    }
}
