/*
 * Stands in for the outside type model's EnumLabelsAnnotation (the labels of the values of an enum).
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.annotation;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class EnumLabelsAnnotation implements TypeAnnotation {

    private final String[] values;

    public EnumLabelsAnnotation(String[] values) {
        this.values = values;
    }

    @Override
    public String getName() {
        return "enumLabels";
    }

    @Override
    public Map<String, Object> getProperties() {
        return Collections.singletonMap("labels", Arrays.asList(values));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Arrays.equals(values, ((EnumLabelsAnnotation) o).values);
    }

    @Override
    public int hashCode() {
        return 31 * getClass().getName().hashCode() + Arrays.hashCode(values);
    }
}
