/*
 * Stands in for the outside type model's DefaultAttributeFieldType: an attribute of an object key.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model.impl;

import java.util.Map;
import java.util.Objects;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.AttributeKeyType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.SimpleType;

public class DefaultAttributeFieldType extends BaseMetadataType implements AttributeFieldType {

    private final AttributeKeyType key;
    private final SimpleType value;
    private final boolean required;

    public DefaultAttributeFieldType(AttributeKeyType key, SimpleType value, boolean required, MetadataFormat metadataFormat,
                                     Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(metadataFormat, annotations);
        this.key = key;
        this.value = value;
        this.required = required;
    }

    @Override
    public AttributeKeyType getKey() {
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
    protected boolean sameParts(BaseMetadataType other) {
        DefaultAttributeFieldType that = (DefaultAttributeFieldType) other;
        return required == that.required && Objects.equals(key, that.key) && Objects.equals(value, that.value);
    }

    @Override
    protected int partsHashCode() {
        return Objects.hash(key, value, required);
    }
}
