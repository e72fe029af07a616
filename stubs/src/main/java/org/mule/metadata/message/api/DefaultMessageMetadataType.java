/*
 * Stands in for the outside type model's message type built by MessageMetadataTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.message.api;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectType;

public class DefaultMessageMetadataType extends DefaultObjectType implements MessageMetadataType {

    public DefaultMessageMetadataType(Collection<ObjectFieldType> fields, MetadataFormat metadataFormat,
                                      Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(fields, false, null, metadataFormat, annotations);
    }

    @Override
    public Optional<MetadataType> getPayloadType() {
        return getFieldByName("payload").map(ObjectFieldType::getValue);
    }

    @Override
    public Optional<MetadataType> getAttributesType() {
        return getFieldByName("attributes").map(ObjectFieldType::getValue);
    }
}
