/*
 * Stands in for the outside type model's MessageMetadataType: the type of a message, an object with a payload and attributes.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.message.api;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;

public interface MessageMetadataType extends ObjectType {

    static MessageMetadataTypeBuilder builder() {
        return new MessageMetadataTypeBuilder();
    }

    /**
     * A builder holding the "payload" and "attributes" fields of the given object (values and field
     * annotations).
     */
    static MessageMetadataTypeBuilder builder(ObjectType objectType) {
        MessageMetadataTypeBuilder builder = new MessageMetadataTypeBuilder();
        objectType.getFieldByName("payload").ifPresent(field -> {
            builder.payload(field.getValue());
            field.getAnnotations().forEach(builder::withPayloadAnnotation);
        });
        objectType.getFieldByName("attributes").ifPresent(field -> {
            builder.attributes(field.getValue());
            field.getAnnotations().forEach(builder::withAttributesAnnotation);
        });
        return builder;
    }

    Optional<MetadataType> getPayloadType();

    Optional<MetadataType> getAttributesType();
}
