package org.mule.datasense.declarations.model;

import org.mule.metadata.api.model.FunctionType;

/**
 * The declared type of a message processor: a function from the event it receives (parameter {@code input}, when
 * declared) to the event it leaves (return type, when declared).
 */
public class MessageProcessorTypeDeclaration {

    private final FunctionType functionType;

    public MessageProcessorTypeDeclaration(FunctionType functionType) {
        this.functionType = functionType;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }
}
