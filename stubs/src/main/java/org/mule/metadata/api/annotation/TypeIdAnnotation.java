/*
 * Stands in for the outside type model's TypeIdAnnotation (the identifier of a type, e.g. a class name).
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.annotation;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class TypeIdAnnotation implements TypeAnnotation {

    private final String value;

    public TypeIdAnnotation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return "typeId";
    }

    @Override
    public Map<String, Object> getProperties() {
        return Collections.singletonMap("value", value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(value, ((TypeIdAnnotation) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), value);
    }
}
