/*
 * Reads the message and named-type parts that the operation and processor declaration loaders
 * share, and holds the element and attribute names they match. loadMessage turns a message element
 * into a message type built from its payload and attributes children. loadNamedTypes turns a run
 * of named children into an ordered map from name to type. Each type comes from a child's type
 * attribute, which is handed with a label to resolveTypeExpression; a missing child, a missing
 * attribute or an empty result leaves that part out. The class has only static constants, so no
 * state carries from one call to the next.
 */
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
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.w3c.dom.Element;

/**
 * Reading shared by the XML declaration loaders. Elements are matched by local name, whatever their namespace.
 *
 * <pre>
 * &lt;message&gt;
 *   &lt;payload type="Type1"/&gt;
 *   &lt;attributes type="Type2[]"/&gt;
 * &lt;/message&gt;
 * </pre>
 */
public abstract class BaseTypeDeclarationXmlLoader<T> implements TypeDeclarationXmlLoader<T, Element> {

    protected static final String ELEMENT_MESSAGE = "message";
    protected static final String ELEMENT_PAYLOAD = "payload";
    protected static final String ELEMENT_ATTRIBUTES = "attributes";
    protected static final String ATTRIBUTE_NAME = "name";
    protected static final String ATTRIBUTE_TYPE = "type";

    /**
     * Both parts go to message as Optionals, payload first. Either one is empty when its child or
     * its type attribute is missing; what message builds from empty parts is up to it.
     */
    protected MessageMetadataType loadMessage(Element messageElement,
                                              TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        return TypeDeclarationLoaderSupport.message(loadType(messageElement, ELEMENT_PAYLOAD, typeDeclarationLoaderContext),
                                                    loadType(messageElement, ELEMENT_ATTRIBUTES,
                                                             typeDeclarationLoaderContext));
    }

    /**
     * Resolves the types of the {@code childName} children of an element such as
     * {@code <variables><variable name="var1" type="Type2"/></variables>}, by their names, in their order. Children
     * whose type does not resolve are left out.
     */
    protected Map<String, MetadataType> loadNamedTypes(String kind, Element namedTypesElement, String childName,
                                                       TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        // Keys follow document order. A repeated name overwrites the earlier type but keeps the
        // first one's position: p1, p2, p1 gives keys p1, p2, with the second p1's type. If the
        // later p1 fails to resolve, the earlier type stays.
        Map<String, MetadataType> namedTypes = new LinkedHashMap<>();
        childElements(namedTypesElement, childName).forEach(namedTypeElement -> {
            String name = namedTypeElement.getAttribute(ATTRIBUTE_NAME);
            // The label joins kind and name, so variable var1 is resolved under "variable var1". A
            // child without a type attribute is dropped before the resolver is called.
            attribute(namedTypeElement, ATTRIBUTE_TYPE)
                    .flatMap(typeExpression -> resolveTypeExpression(kind + " " + name, typeExpression,
                                                                     typeDeclarationLoaderContext))
                    .ifPresent(type -> namedTypes.put(name, type));
        });
        return namedTypes;
    }

    /**
     * The chain goes child, then attribute, then resolve, and any step that yields nothing ends
     * it. The part name itself, such as "payload", is the label passed to the resolver.
     */
    private Optional<MetadataType> loadType(Element messageElement, String part,
                                            TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
        return childElement(messageElement, part)
                .flatMap(element -> attribute(element, ATTRIBUTE_TYPE))
                .flatMap(typeExpression -> resolveTypeExpression(part, typeExpression, typeDeclarationLoaderContext));
    }
}
