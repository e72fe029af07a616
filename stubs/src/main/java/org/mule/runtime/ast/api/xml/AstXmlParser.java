/*
 * Stand-in for the host's configuration parser: reads XML configuration files into an artifact tree, with the
 * extension models handed to its builder attached to the elements they describe.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api.xml;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.dsl.api.component.config.DefaultComponentLocation;
import org.mule.runtime.dsl.api.component.config.DefaultComponentLocation.DefaultLocationPart;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.runtime.extension.api.stereotype.MuleStereotypes;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Every element under the root becomes a component: its identifier is the namespace prefix (the extension's own
 * prefix for an extension namespace, "mule" for the core one) and the element name; its id is its {@code name}
 * attribute (but for a flow reference, whose name is the flow it calls); {@code doc:*} attributes are its doc
 * attributes. Locations run from the top-level element's name: a flow's source is {@code flow/source}, its
 * processors {@code flow/processors/0, 1, ...}, its error handler {@code flow/errorHandler} with the handlers
 * {@code flow/errorHandler/0, 1, ...}, and the routes of a router ({@code when}, {@code otherwise}, {@code route})
 * {@code .../route/0, 1, ...}; nested processors continue the same way.
 */
public class AstXmlParser {

    static final String CORE_NAMESPACE = "http://www.mulesoft.org/schema/mule/core";
    static final String CORE_PREFIX = "mule";
    static final String DOC_NAMESPACE = "http://www.mulesoft.org/schema/mule/documentation";

    private static final String NAME = "name";
    private static final String FLOW_REF = "flow-ref";
    private static final String ERROR_HANDLER = "error-handler";
    private static final Set<String> ROUTES = new LinkedHashSet<>(Arrays.asList("when", "otherwise", "route"));
    private static final Set<String> CORE_SOURCES = Collections.singleton("scheduler");

    /**
     * The defaults that components with no extension model here declare for the attributes read as values.
     */
    private static final Map<ComponentIdentifier, Map<String, Object>> DEFAULTS = Map.of(
            ComponentIdentifier.buildFromStringRepresentation("batch:aggregator"), Map.of("streaming", false),
            ComponentIdentifier.buildFromStringRepresentation("munit:set-event"), Map.of("cloneOriginalEvent", false));

    private final Set<ExtensionModel> extensionModels;

    private AstXmlParser(Set<ExtensionModel> extensionModels) {
        this.extensionModels = extensionModels;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @param configs the configuration files, read in this order
     * @return the tree of all of them
     */
    public ArtifactAst parse(URI[] configs) {
        List<ComponentAst> topLevelComponents = new ArrayList<>();
        for (URI config : configs) {
            XmlElement root = read(config);
            String fileName = fileName(config);
            for (XmlElement element : root.children) {
                if (!DOC_NAMESPACE.equals(element.namespaceUri)) {
                    String globalName = Optional.ofNullable(element.attributesOutside(DOC_NAMESPACE).get(NAME))
                            .orElse(element.localName);
                    topLevelComponents.add(
                            build(element, modelFor(element), Collections.singletonList(globalName), fileName));
                }
            }
        }
        return new XmlArtifactAst(topLevelComponents);
    }

    /**
     * @param model the element's operation or source model, or null
     */
    private XmlComponentAst build(XmlElement element, Object model, List<String> parts, String fileName) {
        ComponentIdentifier identifier = ComponentIdentifier.builder()
                .namespace(prefixFor(element))
                .name(element.localName)
                .build();
        boolean core = CORE_NAMESPACE.equals(element.namespaceUri);
        Map<String, String> attributes = element.attributesOutside(DOC_NAMESPACE);
        String componentId = core && FLOW_REF.equals(element.localName) ? null : attributes.get(NAME);

        List<DefaultLocationPart> locationParts = new ArrayList<>();
        parts.forEach(part -> locationParts.add(new DefaultLocationPart(part)));
        DefaultComponentLocation location =
                new DefaultComponentLocation(Optional.ofNullable(componentId), locationParts, fileName, element.line);

        XmlComponentAst component = new XmlComponentAst(element, identifier, componentType(element, model), componentId,
                location, new XmlComponentMetadataAst(fileName, element.attributesIn(DOC_NAMESPACE)), model,
                attributeModels(element, core), DEFAULTS.getOrDefault(identifier, Collections.emptyMap()));

        int processorIndex = 0;
        int routeIndex = 0;
        int handlerIndex = 0;
        for (XmlElement child : element.children) {
            if (DOC_NAMESPACE.equals(child.namespaceUri)) {
                continue;
            }
            Object childModel = modelFor(child);
            List<String> childParts = new ArrayList<>(parts);
            if (ERROR_HANDLER.equals(child.localName)) {
                childParts.add("errorHandler");
            } else if (componentType(child, childModel) == ComponentType.SOURCE) {
                childParts.add("source");
            } else if (ERROR_HANDLER.equals(element.localName)) {
                childParts.add(String.valueOf(handlerIndex++));
            } else if (ROUTES.contains(child.localName)) {
                childParts.add("route");
                childParts.add(String.valueOf(routeIndex++));
            } else {
                childParts.add("processors");
                childParts.add(String.valueOf(processorIndex++));
            }
            component.addChild(build(child, childModel, childParts, fileName));
        }
        return component;
    }

    private static ComponentType componentType(XmlElement element, Object model) {
        if (model instanceof SourceModel
                || (CORE_NAMESPACE.equals(element.namespaceUri) && CORE_SOURCES.contains(element.localName))) {
            return ComponentType.SOURCE;
        } else if (model instanceof OperationModel) {
            return ComponentType.OPERATION;
        }
        return ComponentType.UNKNOWN;
    }

    /**
     * A flow reference's name refers to a flow or sub-flow.
     */
    private static Map<String, ParameterModel> attributeModels(XmlElement element, boolean core) {
        Map<String, ParameterModel> attributeModels = new HashMap<>();
        if (core && FLOW_REF.equals(element.localName)) {
            attributeModels.put(NAME, new ImmutableParameterModel(NAME,
                    BaseTypeBuilder.create(MetadataFormat.JAVA).stringType().build(), false, true,
                    Collections.emptySet(), Arrays.asList(MuleStereotypes.FLOW, MuleStereotypes.SUB_FLOW)));
        }
        return attributeModels;
    }

    private String prefixFor(XmlElement element) {
        if (CORE_NAMESPACE.equals(element.namespaceUri)) {
            return CORE_PREFIX;
        }
        Optional<String> extensionPrefix = extensionFor(element).map(ExtensionModel::getXmlDslModel)
                .map(xmlDslModel -> xmlDslModel.getPrefix());
        if (extensionPrefix.isPresent()) {
            return extensionPrefix.get();
        }
        if (element.prefix != null && !element.prefix.isEmpty()) {
            return element.prefix;
        }
        String namespaceUri = element.namespaceUri == null ? "" : element.namespaceUri;
        return namespaceUri.substring(namespaceUri.lastIndexOf('/') + 1);
    }

    /**
     * The extension whose namespace the element is in, else the one whose prefix it uses.
     */
    private Optional<ExtensionModel> extensionFor(XmlElement element) {
        if (CORE_NAMESPACE.equals(element.namespaceUri)) {
            return Optional.empty();
        }
        Optional<ExtensionModel> byNamespace = extensionModels.stream()
                .filter(extension -> extension.getXmlDslModel() != null && element.namespaceUri != null
                        && element.namespaceUri.equals(extension.getXmlDslModel().getNamespace()))
                .findFirst();
        if (byNamespace.isPresent()) {
            return byNamespace;
        }
        return extensionModels.stream()
                .filter(extension -> extension.getXmlDslModel() != null && element.prefix != null
                        && element.prefix.equals(extension.getXmlDslModel().getPrefix()))
                .findFirst();
    }

    /**
     * @return the model of the element's extension that describes it, or null
     */
    private Object modelFor(XmlElement element) {
        return extensionFor(element).flatMap(extension -> modelFor(extension, element.localName)).orElse(null);
    }

    /**
     * The operation or source whose name is the element's name, as is or with hyphens.
     */
    private static Optional<Object> modelFor(ExtensionModel extensionModel, String elementName) {
        return Stream.of(extensionModel.getOperationModels(), extensionModel.getSourceModels())
                .filter(Objects::nonNull)
                .flatMap(List::stream)
                .map(model -> (ParameterizedModel) model)
                .filter(model -> elementName.equals(model.getName()) || elementName.equals(hyphenate(model.getName())))
                .map(model -> (Object) model)
                .findFirst();
    }

    /**
     * "collectList" → "collect-list".
     */
    static String hyphenate(String name) {
        StringBuilder hyphenated = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                hyphenated.append('-').append(Character.toLowerCase(c));
            } else {
                hyphenated.append(c);
            }
        }
        return hyphenated.toString();
    }

    private static String fileName(URI config) {
        String path = config.getPath() != null ? config.getPath() : config.getSchemeSpecificPart();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * @return the root element of the file, with its elements, attributes, text and lines
     */
    private static XmlElement read(URI config) {
        try (InputStream inputStream = config.toURL().openStream()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            ElementsHandler handler = new ElementsHandler();
            parser.parse(inputStream, handler);
            return handler.root;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read configuration " + config + ": " + e.getMessage(), e);
        }
    }

    private static class ElementsHandler extends DefaultHandler {

        private final Deque<XmlElement> open = new ArrayDeque<>();
        private Locator locator;
        private XmlElement root;

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            int separator = qName.indexOf(':');
            String prefix = separator < 0 ? null : qName.substring(0, separator);
            XmlElement element = new XmlElement(uri, prefix, localName, locator != null ? locator.getLineNumber() : -1);
            for (int i = 0; i < attributes.getLength(); i++) {
                element.attributes.add(new XmlElement.XmlAttribute(attributes.getURI(i), attributes.getLocalName(i),
                        attributes.getValue(i)));
            }
            if (open.isEmpty()) {
                root = element;
            } else {
                open.peek().children.add(element);
            }
            open.push(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            open.pop();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (!open.isEmpty()) {
                open.peek().text.append(ch, start, length);
            }
        }
    }

    public static class Builder {

        private final Set<ExtensionModel> extensionModels = new LinkedHashSet<>();

        /**
         * The models of the extensions whose elements the configuration uses.
         */
        public Builder withExtensionModels(Set<ExtensionModel> extensionModels) {
            this.extensionModels.addAll(extensionModels);
            return this;
        }

        public AstXmlParser build() {
            return new AstXmlParser(extensionModels);
        }
    }
}
