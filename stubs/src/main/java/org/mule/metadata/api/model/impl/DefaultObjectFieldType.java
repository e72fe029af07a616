/*
 * Stands in for the outside type model's DefaultObjectFieldType: a field of an object.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;

public class DefaultObjectFieldType extends BaseMetadataType implements ObjectFieldType {

    private final ObjectKeyType key;
    private final MetadataType value;
    private final boolean required;
    private final boolean repeated;

    public DefaultObjectFieldType(ObjectKeyType key, MetadataType value, boolean required, boolean repeated,
                                  MetadataFormat metadataFormat, Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.key = key;
        this.value = value;
        this.required = required;
        this.repeated = repeated;
    }

    @Override
    public ObjectKeyType getKey() {
        return key;
    }

    @Override
    public MetadataType getValue() {
        return value;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isRepeated() {
        return repeated;
    }

    @Override
    protected boolean sameParts(BaseMetadataType other) {
        DefaultObjectFieldType that = (DefaultObjectFieldType) other;
        return required == that.required && repeated == that.repeated && Objects.equals(key, that.key)
                && Objects.equals(value, that.value);
    }

    @Override
    protected int partsHashCode() {
        return Objects.hash(key, value, required, repeated);
    }
}
