/*
 * A type annotation recording a field's width and alignment as properties "width" and "align", in
 * that order.
 */
package org.mule.datasense.catalog.model.annotation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * The layout of a fixed width field: its width in characters and how the value is aligned in it.
 */
public class FieldFormatAnnotation implements TypeAnnotation {

    private final int width;
    private final String align;

    public FieldFormatAnnotation(int width, String align) {
        this.width = width;
        this.align = align;
    }

    @Override
    public String getName() {
        return "FieldFormatAnnotation";
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> properties = new LinkedHashMap<>();
        // The width is boxed: (10, "left") gives {width=10, align=left}.
        properties.put("width", width);
        properties.put("align", align);
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        // Width compared as a primitive, alignment with null allowed.
        return o != null && getClass() == o.getClass() && width == ((FieldFormatAnnotation) o).width
            && Objects.equals(align, ((FieldFormatAnnotation) o).align);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), width, align);
    }
}
