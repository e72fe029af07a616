/*
 * Stands in for the outside type model's MessageMetadataTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.message.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;

public class MessageMetadataTypeBuilder implements TypeBuilder<MessageMetadataType> {

    /**
     * The type id carried by every message type: the class name of the runtime's message.
     */
    private static final String MESSAGE_TYPE_ID = "org.mule.runtime.api.message.Message";

    private Supplier<MetadataType> payload;
    private Supplier<MetadataType> attributes;
    private final Map<Class<? extends TypeAnnotation>, TypeAnnotation> payloadAnnotations = new LinkedHashMap<>();
    private final Map<Class<? extends TypeAnnotation>, TypeAnnotation> attributesAnnotations = new LinkedHashMap<>();

    public MessageMetadataTypeBuilder() {
    }

    /**
     * The payload type, to be chosen on the returned builder; a later payload call replaces it.
     */
    public BaseTypeBuilder payload() {
        BaseTypeBuilder payloadBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);
        payload = payloadBuilder::build;
        return payloadBuilder;
    }

    public MessageMetadataTypeBuilder payload(MetadataType payloadType) {
        payload = () -> payloadType;
        return this;
    }

    public BaseTypeBuilder attributes() {
        BaseTypeBuilder attributesBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);
        attributes = attributesBuilder::build;
        return attributesBuilder;
    }

    public MessageMetadataTypeBuilder attributes(MetadataType attributesType) {
        attributes = () -> attributesType;
        return this;
    }

    /**
     * Annotates the payload field.
     */
    public MessageMetadataTypeBuilder withPayloadAnnotation(TypeAnnotation typeAnnotation) {
        payloadAnnotations.put(typeAnnotation.getClass(), typeAnnotation);
        return this;
    }

    /**
     * Annotates the attributes field.
     */
    public MessageMetadataTypeBuilder withAttributesAnnotation(TypeAnnotation typeAnnotation) {
        attributesAnnotations.put(typeAnnotation.getClass(), typeAnnotation);
        return this;
    }

    /**
     * A Java object with the message type id, holding "payload" and then "attributes", each only
     * when set, both required.
     */
    @Override
    public MessageMetadataType build() {
        List<ObjectFieldType> fields = new ArrayList<>();
        if (payload != null) {
            fields.add(field("payload", payload.get(), payloadAnnotations));
        }
        if (attributes != null) {
            fields.add(field("attributes", attributes.get(), attributesAnnotations));
        }
        Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new LinkedHashMap<>();
        annotations.put(TypeIdAnnotation.class, new TypeIdAnnotation(MESSAGE_TYPE_ID));
        return new DefaultMessageMetadataType(fields, MetadataFormat.JAVA, annotations);
    }

    private static ObjectFieldType field(String name, MetadataType value,
                                         Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        DefaultObjectKeyType key = new DefaultObjectKeyType(Optional.of(new QName(name)), Optional.empty(), Collections.emptyList(),
                                                            MetadataFormat.JAVA, new HashMap<>());
        return new DefaultObjectFieldType(key, value, true, false, MetadataFormat.JAVA, annotations);
    }
}
