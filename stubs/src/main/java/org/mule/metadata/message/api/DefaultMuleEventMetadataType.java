/*
 * Stands in for the outside type model's event type built by MuleEventMetadataTypeBuilder.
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
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.impl.DefaultObjectType;

public class DefaultMuleEventMetadataType extends DefaultObjectType implements MuleEventMetadataType {

    public DefaultMuleEventMetadataType(Collection<ObjectFieldType> fields, MetadataFormat metadataFormat,
                                        Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations) {
        super(fields, false, null, metadataFormat, annotations);
    }

    @Override
    public MessageMetadataType getMessageType() {
        return (MessageMetadataType) getFieldByName("message").map(ObjectFieldType::getValue).orElse(null);
    }

    @Override
    public ObjectType getVariables() {
        return (ObjectType) getFieldByName("variables").map(ObjectFieldType::getValue).orElse(null);
    }

    @Override
    public Optional<MetadataType> getErrorType() {
        return getFieldByName("error").map(ObjectFieldType::getValue);
    }
}
