/*
 * Turns the "operation_declaration" member of an enrichment entry into an
 * ExtensionOperationTypeDeclaration that holds a Java-format function type. Each input becomes a
 * named parameter, and the output message, when declared, becomes the return type. If the member
 * is missing or is not an object, the result is empty.
 */
package org.mule.datasense.declarations.loader.json;

import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;
import org.mule.datasense.declarations.loader.TypeDeclarationLoaderSupport;
import org.mule.datasense.declarations.model.ExtensionOperationTypeDeclaration;
import org.mule.metadata.api.model.MetadataType;

/**
 * Reads the operation declaration of an enrichment entry:
 *
 * <pre>
 * "operation_declaration" : {
 *   "inputs" : {"p1" : {"type" : "Type1"}},
 *   "outputs" : {"message" : {"payload" : {"type" : "Type1"}}}
 * }
 * </pre>
 * <p>
 * The parameters become the function type's parameters, the output message its return type.
 */
public class ExtensionOperationTypeDeclarationJsonLoader extends BaseTypeDeclarationJsonLoader {

    private static final String MEMBER_OPERATION_DECLARATION = "operation_declaration";
    private static final String MEMBER_INPUTS = "inputs";
    private static final String MEMBER_OUTPUTS = "outputs";

    public ExtensionOperationTypeDeclarationJsonLoader() {
    }

    public Optional<ExtensionOperationTypeDeclaration> load(JsonElement element,
                                                            TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        return object(element, MEMBER_OPERATION_DECLARATION).map(declarationObject -> {
            // A missing or non-object "inputs" gives a function with no parameters. An input whose
            // type fails to resolve is dropped without failing the declaration.
            Map<String, MetadataType> parameters = object(declarationObject, MEMBER_INPUTS)
                    .map(inputsObject -> loadNamedTypes("parameter", inputsObject, typeDeclarationLoaderContext))
                    .orElse(Collections.emptyMap());
            // Once outputs.message is an object, a return type is always set. If payload and
            // attributes both fail to resolve, that return type is a message type with neither
            // part.
            Optional<MetadataType> returnType = object(declarationObject, MEMBER_OUTPUTS)
                    .flatMap(outputsObject -> object(outputsObject, MEMBER_MESSAGE))
                    .map(messageObject -> loadMessage(messageObject, typeDeclarationLoaderContext));
            return new ExtensionOperationTypeDeclaration(TypeDeclarationLoaderSupport.functionType(parameters,
                                                                                                   returnType));
        });
    }
}
