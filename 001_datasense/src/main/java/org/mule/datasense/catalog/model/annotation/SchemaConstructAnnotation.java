/*
 * A type annotation named "schemaConstruct" holding one enum constant as its "value" property.
 */
package org.mule.datasense.catalog.model.annotation;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * Which construct of a flat file schema (copybook, fixed width) a type was read from.
 */
public class SchemaConstructAnnotation implements TypeAnnotation {

    public enum SchemaConstruct {
        /**
         * The only construct this annotation can record.
         */
        SEGMENT
    }

    private final SchemaConstruct value;

    public SchemaConstructAnnotation(SchemaConstruct value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "schemaConstruct";
    }

    @Override
    public Map<String, Object> getProperties() {
        // The map holds the enum constant itself, not its name.
        return Collections.singletonMap("value", value);
    }

    @Override
    public boolean equals(Object o) {
        // Identity comparison is enough for enum constants.
        return o != null && getClass() == o.getClass() && value == ((SchemaConstructAnnotation) o).value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), value);
    }
}
