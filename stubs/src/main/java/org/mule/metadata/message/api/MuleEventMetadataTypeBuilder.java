/*
 * Stands in for the outside type model's MuleEventMetadataTypeBuilder.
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
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;
import org.mule.metadata.api.model.impl.DefaultObjectType;

public class MuleEventMetadataTypeBuilder implements TypeBuilder<MuleEventMetadataType> {

    private MessageMetadataTypeBuilder messageBuilder = new MessageMetadataTypeBuilder();
    private MessageMetadataType message;
    private MetadataType error;
    private final Map<String, ObjectFieldTypeBuilder> variables = new LinkedHashMap<>();

    public MuleEventMetadataTypeBuilder() {
    }

    /**
     * The builder of the event's message; every call returns the same one. After
     * {@link #message(MessageMetadataType)} it starts from that message.
     */
    public MessageMetadataTypeBuilder message() {
        if (messageBuilder == null) {
            messageBuilder = MessageMetadataType.builder(message);
            message = null;
        }
        return messageBuilder;
    }

    /**
     * Makes the given type the event's message, replacing whatever was set before.
     */
    public MuleEventMetadataTypeBuilder message(MessageMetadataType messageType) {
        this.message = messageType;
        this.messageBuilder = null;
        return this;
    }

    public MuleEventMetadataTypeBuilder error(MetadataType errorType) {
        this.error = errorType;
        return this;
    }

    /**
     * Adds (or replaces, keeping its place) the variable of that name; its value and whether it is
     * required are set on the returned builder.
     */
    public ObjectFieldTypeBuilder addVariableField(String name) {
        ObjectFieldTypeBuilder variableField = new ObjectFieldTypeBuilder(MetadataFormat.JAVA).key(name);
        variables.put(name, variableField);
        return variableField;
    }

    /**
     * Adds a required variable whose type is chosen on the returned builder.
     */
    public BaseTypeBuilder addVariable(String name) {
        return addVariableField(name).required(true).value();
    }

    /**
     * Adds a required variable of the given type.
     */
    public MuleEventMetadataTypeBuilder addVariable(String name, MetadataType type) {
        addVariableField(name).required(true).value(type);
        return this;
    }

    /**
     * A Java object with "message" and "variables" (both required) and, when set, "error".
     */
    @Override
    public MuleEventMetadataType build() {
        List<ObjectFieldType> variableFields = variables.values().stream().map(ObjectFieldTypeBuilder::build)
                .collect(Collectors.toList());
        List<ObjectFieldType> fields = new ArrayList<>();
        fields.add(field("message", messageBuilder != null ? messageBuilder.build() : message));
        fields.add(field("variables", new DefaultObjectType(variableFields, false, null, MetadataFormat.JAVA, new HashMap<>())));
        if (error != null) {
            fields.add(field("error", error));
        }
        return new DefaultMuleEventMetadataType(fields, MetadataFormat.JAVA, new HashMap<>());
    }

    private static ObjectFieldType field(String name, MetadataType value) {
        DefaultObjectKeyType key = new DefaultObjectKeyType(Optional.of(new QName(name)), Optional.empty(), Collections.emptyList(),
                                                            MetadataFormat.JAVA, new HashMap<>());
        return new DefaultObjectFieldType(key, value, true, false, MetadataFormat.JAVA, new HashMap<>());
    }
}
