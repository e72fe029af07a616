/*
 * A type annotation named "range" whose properties hold only the bounds that are set.
 */
package org.mule.datasense.catalog.model.annotation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * The bounds of a number; a missing bound is null.
 */
public class NumberRangeAnnotation implements TypeAnnotation {

    private final Number from;
    private final Number to;

    public NumberRangeAnnotation(Number from, Number to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public String getName() {
        return "range";
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> properties = new LinkedHashMap<>();
        // Null bounds are left out: (0, null) gives {from=0} and (null, null) gives an empty map.
        if (from != null) {
            properties.put("from", from);
        }
        if (to != null) {
            properties.put("to", to);
        }
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        // Bounds compared with their own equals, so an Integer 1 and a Long 1 are not equal
        // bounds.
        return o != null && getClass() == o.getClass() && Objects.equals(from, ((NumberRangeAnnotation) o).from)
            && Objects.equals(to, ((NumberRangeAnnotation) o).to);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), from, to);
    }
}
