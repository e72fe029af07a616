/*
 * Stands in for the outside type model's LabelAnnotation (a display label).
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.annotation;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class LabelAnnotation implements TypeAnnotation {

    private final String value;

    public LabelAnnotation(String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "label";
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
        return Objects.equals(value, ((LabelAnnotation) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), value);
    }
}
