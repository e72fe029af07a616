/*
 * Stands in for the outside type model's MuleEventMetadataType: the type of an event, an object with a message, variables and maybe an error.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.message.api;

import java.util.Optional;

import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;

public interface MuleEventMetadataType extends ObjectType {

    static MuleEventMetadataTypeBuilder builder() {
        return new MuleEventMetadataTypeBuilder();
    }

    /**
     * A builder holding the "message", "variables" and "error" fields of the given object. The
     * message is rebuilt as a message type; each field of the variables object becomes a variable.
     */
    static MuleEventMetadataTypeBuilder builder(ObjectType objectType) {
        MuleEventMetadataTypeBuilder builder = new MuleEventMetadataTypeBuilder();
        objectType.getFieldByName("message").map(field -> field.getValue()).ifPresent(message -> {
            if (message instanceof MessageMetadataType) {
                builder.message((MessageMetadataType) message);
            } else if (message instanceof ObjectType) {
                builder.message(MessageMetadataType.builder((ObjectType) message).build());
            }
        });
        objectType.getFieldByName("variables").map(field -> field.getValue())
                .filter(variables -> variables instanceof ObjectType)
                .ifPresent(variables -> ((ObjectType) variables).getFields().forEach(variable -> {
                    ObjectFieldTypeBuilder variableField = builder.addVariableField(variable.getKey().getName().getLocalPart());
                    variableField.value(variable.getValue()).required(variable.isRequired());
                    variable.getAnnotations().forEach(variableField::with);
                }));
        objectType.getFieldByName("error").ifPresent(field -> builder.error(field.getValue()));
        return builder;
    }

    MessageMetadataType getMessageType();

    ObjectType getVariables();

    Optional<MetadataType> getErrorType();
}
