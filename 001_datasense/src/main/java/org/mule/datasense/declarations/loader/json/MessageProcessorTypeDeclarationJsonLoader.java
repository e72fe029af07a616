/*
 * Turns the "mp_declaration" member of an enrichment entry into a MessageProcessorTypeDeclaration
 * that wraps a function type. The input event, if declared, becomes the single parameter named
 * "input", and the output event becomes the return type. loadEvent reads each event into a message
 * type plus variable types. Missing or non-object members leave the matching part out, and
 * expressions that fail to parse or resolve are reported and skipped.
 */
package org.mule.datasense.declarations.loader.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;
import org.mule.datasense.declarations.loader.TypeDeclarationLoaderSupport;
import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;

/**
 * Reads the message processor declaration of an enrichment entry:
 *
 * <pre>
 * "mp_declaration" : {
 *   "input-event" : {
 *     "message" : {"payload" : {"type" : "Type1"}, "attributes" : {"type" : "Type1"}},
 *     "variables" : {"var1" : {"type" : "Type2"}}
 *   },
 *   "output-event" : {…}
 * }
 * </pre>
 * <p>
 * The declared input event becomes the parameter {@code input} of the function type, the declared output event its
 * return type.
 */
public class MessageProcessorTypeDeclarationJsonLoader extends BaseTypeDeclarationJsonLoader {

    private static final String MEMBER_MP_DECLARATION = "mp_declaration";
    private static final String MEMBER_INPUT_EVENT = "input-event";
    private static final String MEMBER_OUTPUT_EVENT = "output-event";
    private static final String MEMBER_VARIABLES = "variables";
    private static final String PARAMETER_INPUT = "input";

    public MessageProcessorTypeDeclarationJsonLoader() {
    }

    public Optional<MessageProcessorTypeDeclaration> load(JsonElement element,
                                                          TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        return object(element, MEMBER_MP_DECLARATION).map(declarationObject -> {
            // Stays empty when no input event is declared, which gives a function with no
            // parameters.
            Map<String, MetadataType> parameters = new LinkedHashMap<>();
            object(declarationObject, MEMBER_INPUT_EVENT)
                    .ifPresent(eventObject -> parameters.put(PARAMETER_INPUT,
                                                             loadEvent(eventObject, typeDeclarationLoaderContext)));
            // Example: {"output-event" : {}} still gives a return type: an event with no variables
            // whose message has neither payload nor attributes.
            Optional<MetadataType> returnType = object(declarationObject, MEMBER_OUTPUT_EVENT)
                    .map(eventObject -> loadEvent(eventObject, typeDeclarationLoaderContext));
            return new MessageProcessorTypeDeclaration(TypeDeclarationLoaderSupport.functionType(parameters, returnType));
        });
    }

    private MuleEventMetadataType loadEvent(JsonObject eventObject,
                                            TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        // Without a message member the event still carries a message type, built with no payload
        // or attributes.
        MessageMetadataType messageType = object(eventObject, MEMBER_MESSAGE)
                .map(messageObject -> loadMessage(messageObject, typeDeclarationLoaderContext))
                .orElseGet(() -> TypeDeclarationLoaderSupport.message(Optional.empty(), Optional.empty()));
        // Variables keep their JSON order, and each error report names the variable, such as
        // "variable var1".
        Map<String, MetadataType> variables = object(eventObject, MEMBER_VARIABLES)
                .map(variablesObject -> loadNamedTypes("variable", variablesObject, typeDeclarationLoaderContext))
                .orElse(Collections.emptyMap());
        return TypeDeclarationLoaderSupport.event(messageType, variables);
    }
}
