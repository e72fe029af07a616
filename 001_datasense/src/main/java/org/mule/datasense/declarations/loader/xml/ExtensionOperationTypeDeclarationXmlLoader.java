package org.mule.datasense.declarations.loader.xml;

import static org.mule.datasense.common.loader.xml.XmlUtils.attribute;
import static org.mule.datasense.common.loader.xml.XmlUtils.childElement;
import static org.mule.datasense.common.loader.xml.XmlUtils.childElements;
import static org.mule.datasense.declarations.loader.TypeDeclarationLoaderSupport.resolveTypeExpression;

import java.util.LinkedHashMap;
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
        return childElement(element, ELEMENT_OPERATION_DECLARATION).map(declarationElement -> {
            Map<String, MetadataType> parameters = new LinkedHashMap<>();
            childElement(declarationElement, ELEMENT_INPUTS).ifPresent(inputsElement -> childElements(inputsElement,
                                                                                                      ELEMENT_PARAMETER)
                    .forEach(parameterElement -> {
                        String name = parameterElement.getAttribute(ATTRIBUTE_NAME);
                        attribute(parameterElement, ATTRIBUTE_TYPE)
                                .flatMap(typeExpression -> resolveTypeExpression("parameter " + name, typeExpression,
                                                                                 typeDeclarationLoaderContext))
                                .ifPresent(type -> parameters.put(name, type));
                    }));
            Optional<MetadataType> returnType = childElement(declarationElement, ELEMENT_OUTPUTS)
                    .flatMap(outputsElement -> childElement(outputsElement, ELEMENT_MESSAGE))
                    .map(messageElement -> loadMessage(messageElement, typeDeclarationLoaderContext));
            return new ExtensionOperationTypeDeclaration(TypeDeclarationLoaderSupport.functionType(parameters,
                                                                                                   returnType));
        });
    }
}
