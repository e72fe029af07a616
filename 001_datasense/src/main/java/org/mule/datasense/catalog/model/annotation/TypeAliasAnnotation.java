/*
 * A type annotation named "typeAlias" holding the catalog name as its single "value" property.
 */
package org.mule.datasense.catalog.model.annotation;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * The catalog name a type was loaded under.
 */
public class TypeAliasAnnotation implements TypeAnnotation {

    private final String value;

    public TypeAliasAnnotation(String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "typeAlias";
    }

    @Override
    public Map<String, Object> getProperties() {
        // A fresh one-entry map; a null name is kept as an entry.
        return Collections.singletonMap("value", value);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the exact class and the name.
        return o != null && getClass() == o.getClass() && Objects.equals(value, ((TypeAliasAnnotation) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), value);
    }
}
