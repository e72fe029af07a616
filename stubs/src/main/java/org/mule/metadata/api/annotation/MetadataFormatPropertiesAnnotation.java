/*
 * Stands in for the outside type model's MetadataFormatPropertiesAnnotation (the reader properties of a format; the map is live).
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.annotation;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class MetadataFormatPropertiesAnnotation implements TypeAnnotation {

    private final Map<String, String> value;

    public MetadataFormatPropertiesAnnotation(Map<String, String> value) {
        this.value = value;
    }

    public Map<String, String> getValue() {
        return value;
    }

    @Override
    public String getName() {
        return "formatProperties";
    }

    @Override
    public Map<String, Object> getProperties() {
        return Collections.singletonMap("properties", value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(value, ((MetadataFormatPropertiesAnnotation) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), value);
    }
}
