/*
 * Builds an operation's function type from an enrichment element. The parameter children under
 * inputs become an ordered map from name to type, and the message under outputs becomes the
 * optional return type. Both are passed to TypeDeclarationLoaderSupport.functionType and wrapped
 * in an ExtensionOperationTypeDeclaration. Reading of individual parts is left to the base class
 * helpers, and no state is kept between calls.
 */
package org.mule.datasense.declarations.loader.xml;

import static org.mule.datasense.common.loader.xml.XmlUtils.childElement;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;
import org.mule.datasense.declarations.loader.TypeDeclarationLoaderSupport;
import org.mule.datasense.declarations.model.ExtensionOperationTypeDeclaration;
import org.mule.metadata.api.model.MetadataType;
import org.w3c.dom.Element;

/**
 * Reads the operation declaration of an enrichment entry:
 *
 * <pre>
 * &lt;operation-declaration&gt;
 *   &lt;inputs&gt;&lt;parameter name="p1" type="Type1"/&gt;&lt;/inputs&gt;
 *   &lt;outputs&gt;&lt;message&gt;&lt;payload type="Type1"/&gt;&lt;/message&gt;&lt;/outputs&gt;
 * &lt;/operation-declaration&gt;
 * </pre>
 * <p>
 * The parameters become the function type's parameters, the output message its return type.
 */
public class ExtensionOperationTypeDeclarationXmlLoader extends BaseTypeDeclarationXmlLoader<ExtensionOperationTypeDeclaration> {

    private static final String ELEMENT_OPERATION_DECLARATION = "operation-declaration";
    private static final String ELEMENT_INPUTS = "inputs";
    private static final String ELEMENT_PARAMETER = "parameter";
    private static final String ELEMENT_OUTPUTS = "outputs";

    public ExtensionOperationTypeDeclarationXmlLoader() {
    }

    @Override
    public Optional<ExtensionOperationTypeDeclaration> load(Element element,
                                                            TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        // An element with no operation-declaration child yields an empty Optional, so an entry
        // that declares only a processor gives no operation declaration.
        return childElement(element, ELEMENT_OPERATION_DECLARATION).map(declarationElement -> {
            // A missing inputs element gives an empty map rather than null, so functionType gets a
            // map whether or not parameters were declared.
            Map<String, MetadataType> parameters = childElement(declarationElement, ELEMENT_INPUTS)
                    .map(inputsElement -> loadNamedTypes("parameter", inputsElement, ELEMENT_PARAMETER,
                                                         typeDeclarationLoaderContext))
                    .orElse(Collections.emptyMap());
            // A return type exists only when outputs and its message child are both present; an
            // outputs element with no message child gives an empty return type.
            Optional<MetadataType> returnType = childElement(declarationElement, ELEMENT_OUTPUTS)
                    .flatMap(outputsElement -> childElement(outputsElement, ELEMENT_MESSAGE))
                    .map(messageElement -> loadMessage(messageElement, typeDeclarationLoaderContext));
            return new ExtensionOperationTypeDeclaration(TypeDeclarationLoaderSupport.functionType(parameters,
                                                                                                   returnType));
        });
    }
}
