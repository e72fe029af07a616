/*
 * Stands in for the outside type model's ObjectFieldTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;

public class ObjectFieldTypeBuilder extends AbstractBuilder<ObjectFieldType> {

    private QName key;
    private boolean required;
    private Supplier<MetadataType> value;

    public ObjectFieldTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    public ObjectFieldTypeBuilder key(String name) {
        this.key = new QName(name);
        return this;
    }

    public ObjectFieldTypeBuilder required() {
        return required(true);
    }

    /**
     * A field is optional unless made required.
     */
    public ObjectFieldTypeBuilder required(boolean required) {
        this.required = required;
        return this;
    }

    /**
     * Annotates the field itself (not its value).
     */
    public ObjectFieldTypeBuilder with(TypeAnnotation typeAnnotation) {
        addAnnotation(typeAnnotation);
        return this;
    }

    public BaseTypeBuilder value() {
        BaseTypeBuilder valueBuilder = BaseTypeBuilder.create(metadataFormat);
        value = part(valueBuilder);
        return valueBuilder;
    }

    public ObjectFieldTypeBuilder value(MetadataType valueType) {
        value = part(valueType);
        return this;
    }

    public ObjectFieldTypeBuilder value(TypeBuilder<?> valueBuilder) {
        value = part(valueBuilder);
        return this;
    }

    @Override
    public ObjectFieldType build() {
        DefaultObjectKeyType keyType = new DefaultObjectKeyType(Optional.ofNullable(key), Optional.empty(), Collections.emptyList(),
                                                                metadataFormat, new HashMap<>());
        return new DefaultObjectFieldType(keyType, value != null ? value.get() : null, required, false, metadataFormat,
                                          annotations);
    }
}
