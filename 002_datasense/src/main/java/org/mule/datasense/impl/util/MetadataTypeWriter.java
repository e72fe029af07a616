package org.mule.datasense.impl.util;

import java.util.Stack;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.ObjectType;

/**
 * Writes a type as the type model's writer does, in the form {@link MetadataTypeReader} reads, but a
 * type met again inside itself is written "...".
 */
public class MetadataTypeWriter extends org.mule.metadata.internal.utils.MetadataTypeWriter {

    private static final String RECURSION = "...";

    /**
     * The types being written, the innermost on top.
     */
    private Stack<MetadataType> typeStack = new Stack<>();

    @Override
    protected void write(MetadataType metadataType) {
        if (typeStack.stream().anyMatch(type -> type == metadataType)) {
            text.append(RECURSION);
            return;
        }
        typeStack.push(metadataType);
        try {
            super.write(metadataType);
        } finally {
            typeStack.pop();
        }
    }

    // Declared here as well, since this class's tests reach them by reflection on this class.
    @Override
    protected void writeAttributes(ObjectKeyType objectKeyType) {
        super.writeAttributes(objectKeyType);
    }

    @Override
    protected void writeObject(ObjectType objectType) {
        super.writeObject(objectType);
    }
}
