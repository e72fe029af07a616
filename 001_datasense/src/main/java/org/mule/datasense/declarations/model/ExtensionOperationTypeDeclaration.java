package org.mule.datasense.declarations.model;

import org.mule.metadata.api.model.FunctionType;

/**
 * The declared type of an extension operation: a function from its parameters to the message it outputs (return type,
 * when declared).
 */
public class ExtensionOperationTypeDeclaration {

    private final FunctionType functionType;

    public ExtensionOperationTypeDeclaration(FunctionType functionType) {
        this.functionType = functionType;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }
}
