/*
 * Turns one global element of an XSD document into a type by walking the schema tree. load parses
 * the text and records the schema root and target namespace, and findRootElement picks the
 * element. elementType, namedType, complexType, particles, field and simpleType then call one
 * another down through the declarations, ending in builtInType for the built-ins. Named complex
 * types and element references are tracked while they are being expanded, so a declaration that
 * reaches itself again fails instead of recursing forever.
 */
package org.mule.datasense.catalog.model.resolver.loaders.xml;

import static org.mule.datasense.common.loader.xml.XmlUtils.attribute;
import static org.mule.datasense.common.loader.xml.XmlUtils.childElement;
import static org.mule.datasense.common.loader.xml.XmlUtils.childElements;
import static org.mule.datasense.common.loader.xml.XmlUtils.localName;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.mule.datasense.catalog.model.annotation.DescriptionAnnotation;
import org.mule.datasense.catalog.model.annotation.TypeAliasAnnotation;
import org.mule.datasense.catalog.model.resolver.loaders.TypeFactory;
import org.mule.datasense.common.loader.xml.XmlUtils;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.EnumAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the type of one global element of an XML schema: an object with the element as its only
 * field. It knows elements (global, local and references), named and anonymous complex types with
 * sequence (ordered), all and choice content, simple types restricting a built-in type (with
 * enumerations), and the documentation of elements. Attributes, imports and type derivation are
 * not read.
 */
public class XmlSchemaTypeLoader implements TypeLoader {

    /**
     * Prefixes for type ids. Anonymous types are named after their element path, and the wrapping
     * root object after the root element's qualified name.
     */
    private static final String ANONYMOUS_TYPE_PREFIX = "#AnonType_";
    private static final String ROOT_PREFIX = "#root:";
    private static final String UNBOUNDED = "unbounded";

    /**
     * These built-in names map to the string type. dateTime, date, time, boolean and the binary
     * types are handled in builtInType, and every other built-in becomes Any.
     */
    private static final Set<String> STRING_TYPES = new HashSet<>(Arrays.asList(
        "string", "normalizedString", "token", "anyURI", "QName", "NOTATION", "language", "Name", "NCName", "ID", "IDREF",
        "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "duration", "gYear", "gYearMonth", "gMonth", "gMonthDay", "gDay"));
    private static final Set<String> NUMBER_TYPES = new HashSet<>(Arrays.asList(
        "decimal", "float", "double", "integer", "int", "long", "short", "byte", "nonNegativeInteger", "nonPositiveInteger",
        "positiveInteger", "negativeInteger", "unsignedLong", "unsignedInt", "unsignedShort", "unsignedByte"));

    private final String schema;
    private final String element;
    private final TypeFactory typeFactory;

    /**
     * Set by load and read by the other methods, so they are valid only during or after a load. A
     * second load on the same instance replaces them.
     */
    private Element schemaElement;
    private String targetNamespace;
    /**
     * Holds keys of named complex types and of referenced elements (prefixed with "element ")
     * while they are being expanded. Each key is removed once its type is built, so the same type
     * may still appear at several sibling places.
     */
    private final Set<String> typesInProgress = new HashSet<>();

    /**
     * @param element the global element to read, as local name or {namespace}local; null for the
     *                first global element
     */
    public XmlSchemaTypeLoader(String schema, String element, TypeFactory typeFactory) {
        this.schema = schema;
        this.element = element;
        this.typeFactory = typeFactory;
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        try {
            schemaElement = XmlUtils.parseRootElement(new InputSource(new StringReader(schema)), true, false);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException(String.format("Invalid XML schema: %s", e.getMessage()), e);
        }
        // A schema without targetNamespace uses the empty namespace, so its root and qualified
        // names then carry no namespace.
        targetNamespace = attribute(schemaElement, "targetNamespace").orElse(XMLConstants.NULL_NS_URI);
        final Element rootElement = findRootElement();
        // The root field is always named in the target namespace, whatever the schema's
        // elementFormDefault says.
        final QName rootName = new QName(targetNamespace, rootElement.getAttribute("name"));
        final ObjectFieldType rootField = typeFactory.field(rootName, elementType(rootElement, rootName.getLocalPart()), true, false,
                                                            Collections.emptyList());
        return Optional.of(typeFactory.objectType(Collections.singletonList(rootField), false, null, Arrays.asList(
            new TypeIdAnnotation(ROOT_PREFIX + rootName), new TypeAliasAnnotation(typeIdentifier))));
    }

    private Element findRootElement() {
        if (element == null) {
            // Without a name, the first element declared directly under the schema root is taken,
            // in document order.
            return childElements(schemaElement, "element").findFirst()
                .orElseThrow(() -> new IllegalArgumentException("The XML schema declares no element."));
        }
        // A name without braces parses to the empty namespace. So with targetNamespace "urn:a",
        // the name "order" is rejected and "{urn:a}order" is required.
        final QName name = QName.valueOf(element);
        if (!name.getNamespaceURI().equals(targetNamespace)) {
            throw new IllegalArgumentException(String.format("Element %s is not in the schema's namespace '%s'.", element, targetNamespace));
        }
        return globalElement(name.getLocalPart())
            .orElseThrow(() -> new IllegalArgumentException(String.format("The XML schema declares no element %s.", element)));
    }

    private Optional<Element> globalElement(String name) {
        return global("element", name);
    }

    private Optional<Element> global(String kind, String name) {
        // Matches only direct children of the schema root that have the given kind and name
        // attribute. If a name is declared twice, the first match wins.
        return childElements(schemaElement, kind).filter(declaration -> name.equals(declaration.getAttribute("name"))).findFirst();
    }

    /**
     * The type of the element's content; path is the element's name followed by the names of the
     * elements it is declared in, which names an anonymous type.
     */
    private MetadataType elementType(Element elementDeclaration, String path) {
        final List<TypeAnnotation> typeAnnotations = new ArrayList<>();
        final Optional<Element> complexType = childElement(elementDeclaration, "complexType");
        // An anonymous complex type gets a type id built from the path. With target namespace
        // urn:a, element item declared inside order gives path "itemorder" and id
        // "{urn:a}#AnonType_itemorder". Its documentation may also come from the complex type
        // itself.
        if (complexType.isPresent()) {
            typeAnnotations.add(new TypeIdAnnotation(new QName(targetNamespace, ANONYMOUS_TYPE_PREFIX + path).toString()));
            documentation(elementDeclaration, complexType.get()).ifPresent(typeAnnotations::add);
            return complexType(complexType.get(), path, typeAnnotations);
        }
        // For the other forms, only the element's own documentation is read. Callers further down
        // put their enum or type id ahead of it.
        documentation(elementDeclaration, null).ifPresent(typeAnnotations::add);
        final Optional<Element> simpleType = childElement(elementDeclaration, "simpleType");
        if (simpleType.isPresent()) {
            return simpleType(simpleType.get(), typeAnnotations);
        }
        final Optional<String> type = attribute(elementDeclaration, "type");
        // An element with neither an inline type nor a type attribute is typed Any, and its
        // documentation is dropped.
        if (!type.isPresent()) {
            return typeFactory.anyType();
        }
        return namedType(resolve(elementDeclaration, type.get()), typeAnnotations);
    }

    private MetadataType namedType(QName typeName, List<TypeAnnotation> typeAnnotations) {
        // Built-in names go straight to builtInType. Any namespace other than the target one is
        // rejected, since imports are not followed.
        if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(typeName.getNamespaceURI())) {
            return builtInType(typeName.getLocalPart(), typeAnnotations);
        }
        if (!targetNamespace.equals(typeName.getNamespaceURI())) {
            throw new IllegalArgumentException(String.format("Type %s is not declared in the schema.", typeName));
        }
        // A simple type of the given name is preferred over a complex type of the same name.
        final Optional<Element> simpleType = global("simpleType", typeName.getLocalPart());
        if (simpleType.isPresent()) {
            return simpleType(simpleType.get(), typeAnnotations);
        }
        final Element complexType = global("complexType", typeName.getLocalPart())
            .orElseThrow(() -> new IllegalArgumentException(String.format("Type %s is not declared in the schema.", typeName)));
        // The guard turns a type that contains itself, directly or through other types, into an
        // error. Without it, elementType and namedType would call each other without end.
        if (!typesInProgress.add(typeName.toString())) {
            throw new IllegalArgumentException(String.format("Type %s refers to itself, which is not supported.", typeName));
        }
        final List<TypeAnnotation> complexTypeAnnotations = new ArrayList<>();
        complexTypeAnnotations.add(new TypeIdAnnotation(typeName.toString()));
        complexTypeAnnotations.addAll(typeAnnotations);
        // Elements inside a named type build their paths from the type's local name, not from
        // where the type is used. So street in type Address gets path "streetAddress".
        final MetadataType metadataType = complexType(complexType, typeName.getLocalPart(), complexTypeAnnotations);
        typesInProgress.remove(typeName.toString());
        return metadataType;
    }

    private MetadataType complexType(Element complexType, String path, List<TypeAnnotation> typeAnnotations) {
        final List<ObjectFieldType> fields = new ArrayList<>();
        // Ordering follows only the first sequence, all or choice child. particles runs on the
        // complex type itself, so children such as attributes or complexContent are passed over.
        final Optional<Element> group = childElements(complexType).filter(XmlSchemaTypeLoader::isGroup).findFirst();
        particles(complexType, false, false, path, fields);
        final boolean ordered = group.map(particle -> localName(particle).equals("sequence")).orElse(false);
        return typeFactory.objectType(fields, ordered, null, typeAnnotations);
    }

    private static boolean isGroup(Element particle) {
        final String kind = localName(particle);
        return kind.equals("sequence") || kind.equals("all") || kind.equals("choice");
    }

    /**
     * Adds a field per element of the group, also of the groups inside it; the elements of a
     * choice are optional, and those of an inner group take its occurrence too.
     */
    private void particles(Element group, boolean optional, boolean repeated, String path, List<ObjectFieldType> fields) {
        // Walks children in document order, so fields appear as declared. The optional and
        // repeated flags are inherited downward and never reset. For example, a choice holding a
        // sequence with maxOccurs "unbounded" that holds element a gives field a both optional and
        // repeated.
        childElements(group).forEach(particle -> {
            final String kind = localName(particle);
            if (kind.equals("element")) {
                fields.add(field(particle, optional, repeated, path));
            } else if (isGroup(particle)) {
                particles(particle, optional || kind.equals("choice") || "0".equals(particle.getAttribute("minOccurs")),
                          repeated || repeated(particle), path, fields);
            }
        });
    }

    private static boolean repeated(Element particle) {
        // maxOccurs defaults to 1. Any value other than unbounded is parsed as an integer, so "3"
        // counts as repeated and a non-numeric value throws NumberFormatException.
        final String maxOccurs = attribute(particle, "maxOccurs").orElse("1");
        return UNBOUNDED.equals(maxOccurs) || Integer.parseInt(maxOccurs) > 1;
    }

    private ObjectFieldType field(Element particle, boolean optional, boolean inRepeatedGroup, String path) {
        // A missing minOccurs reads as the empty string from getAttribute. The element therefore
        // stays required unless its group makes it optional.
        final boolean required = !optional && !"0".equals(particle.getAttribute("minOccurs"));
        final boolean repeated = inRepeatedGroup || repeated(particle);
        final Optional<String> ref = attribute(particle, "ref");
        if (ref.isPresent()) {
            // A reference takes the global element's name and type. Only the local part is looked
            // up, since only this schema's own declarations are searched.
            final QName name = resolve(particle, ref.get());
            final Element declaration = globalElement(name.getLocalPart())
                .orElseThrow(() -> new IllegalArgumentException(String.format("Element %s is not declared in the schema.", name)));
            // Keyed apart from type names, so an element and a type with the same name do not
            // collide.
            if (!typesInProgress.add("element " + name)) {
                throw new IllegalArgumentException(String.format("Element %s refers to itself, which is not supported.", name));
            }
            final ObjectFieldType field =
                typeFactory.field(name, elementType(declaration, name.getLocalPart()), required, repeated, Collections.emptyList());
            typesInProgress.remove("element " + name);
            return field;
        }
        final String localName = particle.getAttribute("name");
        // The element's own form wins over the schema's elementFormDefault, which defaults to
        // unqualified. With elementFormDefault "qualified" and target "urn:a", local element id
        // gets the name {urn:a}id; otherwise it is just id.
        final boolean qualified = attribute(particle, "form").orElse(attribute(schemaElement, "elementFormDefault").orElse("unqualified"))
            .equals("qualified");
        final QName name = new QName(qualified ? targetNamespace : XMLConstants.NULL_NS_URI, localName);
        return typeFactory.field(name, elementType(particle, localName + path), required, repeated, Collections.emptyList());
    }

    private MetadataType simpleType(Element simpleType, List<TypeAnnotation> typeAnnotations) {
        final Optional<Element> restriction = childElement(simpleType, "restriction");
        // A simple type without a restriction, such as a list or a union, is read as a string with
        // the caller's annotations.
        if (!restriction.isPresent()) {
            return typeFactory.stringType(typeAnnotations);
        }
        final List<TypeAnnotation> restrictionAnnotations = new ArrayList<>();
        // Enumeration values keep document order and come first, ahead of the caller's annotations
        // such as documentation.
        final String[] values = childElements(restriction.get(), "enumeration").map(value -> value.getAttribute("value"))
            .toArray(String[]::new);
        if (values.length > 0) {
            restrictionAnnotations.add(new EnumAnnotation(values));
        }
        restrictionAnnotations.addAll(typeAnnotations);
        // The base goes back through namedType, so a restriction may build on a built-in or on
        // another simple type of the schema. An absent base gives a string.
        return attribute(restriction.get(), "base")
            .map(base -> namedType(resolve(restriction.get(), base), restrictionAnnotations))
            .orElseGet(() -> typeFactory.stringType(restrictionAnnotations));
    }

    private MetadataType builtInType(String name, List<TypeAnnotation> typeAnnotations) {
        if (STRING_TYPES.contains(name)) {
            return typeFactory.stringType(typeAnnotations);
        } else if (NUMBER_TYPES.contains(name)) {
            return typeFactory.numberType(typeAnnotations);
        }
        switch (name) {
            case "boolean":
                return typeFactory.booleanType(typeAnnotations);
            case "dateTime":
                return typeFactory.dateTimeType(typeAnnotations);
            case "date":
                return typeFactory.dateType(typeAnnotations);
            case "time":
                return typeFactory.timeType(typeAnnotations);
            case "base64Binary":
            case "hexBinary":
                return typeFactory.binaryType(typeAnnotations);
            // Any other built-in, such as anyType or anySimpleType, gives Any, and its annotations
            // are not kept.
            default:
                return typeFactory.anyType();
        }
    }

    /**
     * The documentation of the element, else of its anonymous complex type.
     */
    private Optional<TypeAnnotation> documentation(Element elementDeclaration, Element complexType) {
        Optional<Element> documentation = childElement(elementDeclaration, "annotation")
            .flatMap(annotation -> childElement(annotation, "documentation"));
        if (!documentation.isPresent() && complexType != null) {
            documentation = childElement(complexType, "annotation").flatMap(annotation -> childElement(annotation, "documentation"));
        }
        return documentation.map(doc -> new DescriptionAnnotation(
            attribute(doc, "xml:lang").orElse(null), XmlUtils.textContent(doc).trim()));
    }

    /**
     * A prefixed name of the schema, with its prefix resolved where it is written.
     */
    private static QName resolve(Element context, String prefixedName) {
        // With no colon, the prefix is null, which asks for the default namespace in scope, and
        // substring(colon + 1) keeps the whole name. For example, "xs:string" with xs bound to the
        // XML Schema namespace resolves to the built-in string. An unbound prefix gives no
        // namespace.
        final int colon = prefixedName.indexOf(':');
        final String prefix = colon < 0 ? null : prefixedName.substring(0, colon);
        final String namespace = context.lookupNamespaceURI(prefix);
        return new QName(namespace == null ? XMLConstants.NULL_NS_URI : namespace, prefixedName.substring(colon + 1));
    }
}
