/*
 * Builds a message processor's function type from an enrichment element. The input-event child,
 * when present, becomes the only parameter, named input. The output-event child becomes the
 * optional return type. loadEvent builds both events the same way, from a message child and a
 * variables list, reusing the base class helpers. The parameter map is therefore either empty or
 * holds just input, and the result is wrapped in a MessageProcessorTypeDeclaration.
 */
package org.mule.datasense.declarations.loader.xml;

import static org.mule.datasense.common.loader.xml.XmlUtils.childElement;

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
import org.w3c.dom.Element;

/**
 * Reads the message processor declaration of an enrichment entry:
 *
 * <pre>
 * &lt;processor-declaration&gt;
 *   &lt;input-event&gt;
 *     &lt;message&gt;&lt;payload type="Type1"/&gt;&lt;attributes type="Type1"/&gt;&lt;/message&gt;
 *     &lt;variables&gt;&lt;variable name="var1" type="Type2"/&gt;&lt;/variables&gt;
 *   &lt;/input-event&gt;
 *   &lt;output-event&gt;...&lt;/output-event&gt;
 * &lt;/processor-declaration&gt;
 * </pre>
 * <p>
 * The declared input event becomes the parameter {@code input} of the function type, the declared output event its
 * return type.
 */
public class MessageProcessorTypeDeclarationXmlLoader extends BaseTypeDeclarationXmlLoader<MessageProcessorTypeDeclaration> {

    private static final String ELEMENT_PROCESSOR_DECLARATION = "processor-declaration";
    private static final String ELEMENT_INPUT_EVENT = "input-event";
    private static final String ELEMENT_OUTPUT_EVENT = "output-event";
    private static final String ELEMENT_VARIABLES = "variables";
    private static final String ELEMENT_VARIABLE = "variable";
    private static final String PARAMETER_INPUT = "input";

    public MessageProcessorTypeDeclarationXmlLoader() {
    }

    @Override
    public Optional<MessageProcessorTypeDeclaration> load(Element element,
                                                          TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        // With no processor-declaration child the result is empty, so entries that declare only an
        // operation give no processor declaration.
        return childElement(element, ELEMENT_PROCESSOR_DECLARATION).map(declarationElement -> {
            // A fresh map is made on each call and never holds more than the one input key.
            Map<String, MetadataType> parameters = new LinkedHashMap<>();
            // Without an input-event element the function gets zero parameters; it does not get an
            // input parameter with an empty event.
            childElement(declarationElement, ELEMENT_INPUT_EVENT)
                    .ifPresent(eventElement -> parameters.put(PARAMETER_INPUT,
                                                              loadEvent(eventElement, typeDeclarationLoaderContext)));
            Optional<MetadataType> returnType = childElement(declarationElement, ELEMENT_OUTPUT_EVENT)
                    .map(eventElement -> loadEvent(eventElement, typeDeclarationLoaderContext));
            return new MessageProcessorTypeDeclaration(TypeDeclarationLoaderSupport.functionType(parameters, returnType));
        });
    }

    /**
     * Each piece falls back to something empty rather than null. A missing message child becomes a
     * message built from two empty parts, and a missing variables child becomes an empty map. So a
     * bare <input-event/> still gives an event, with an empty message and no variables.
     */
    private MuleEventMetadataType loadEvent(Element eventElement,
                                            TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        MessageMetadataType messageType = childElement(eventElement, ELEMENT_MESSAGE)
                .map(messageElement -> loadMessage(messageElement, typeDeclarationLoaderContext))
                .orElseGet(() -> TypeDeclarationLoaderSupport.message(Optional.empty(), Optional.empty()));
        Map<String, MetadataType> variables = childElement(eventElement, ELEMENT_VARIABLES)
                .map(variablesElement -> loadNamedTypes("variable", variablesElement, ELEMENT_VARIABLE,
                                                        typeDeclarationLoaderContext))
                .orElse(Collections.emptyMap());
        return TypeDeclarationLoaderSupport.event(messageType, variables);
    }
}
