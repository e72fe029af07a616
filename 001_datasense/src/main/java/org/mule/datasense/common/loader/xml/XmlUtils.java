package org.mule.datasense.common.loader.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DOM helpers for the types and enrichment documents. Elements are matched by local name, so a
 * document reads the same with or without a namespace.
 */
public class XmlUtils {

    private XmlUtils() {
    }

    public static Element parseRootElement(InputSource inputSource, boolean namespaceAware, boolean validating)
        throws ParserConfigurationException, SAXException, IOException {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(namespaceAware);
        documentBuilderFactory.setValidating(validating);
        documentBuilderFactory.setExpandEntityReferences(false);
        documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        // Without a handler the parser prints every error to stderr before throwing it.
        documentBuilder.setErrorHandler(new DefaultHandler());
        return documentBuilder.parse(inputSource).getDocumentElement();
    }

    /**
     * The local name of a node, also for documents parsed without namespace awareness.
     */
    public static String localName(Node node) {
        final String localName = node.getLocalName();
        if (localName != null) {
            return localName;
        }
        final String nodeName = node.getNodeName();
        final int colon = nodeName.indexOf(':');
        return colon < 0 ? nodeName : nodeName.substring(colon + 1);
    }

    public static Stream<Element> childElements(Element element) {
        final List<Element> children = new ArrayList<>();
        final NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node node = childNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) node);
            }
        }
        return children.stream();
    }

    public static Stream<Element> childElements(Element element, String localName) {
        return childElements(element).filter(child -> localName.equals(localName(child)));
    }

    public static Optional<Element> childElement(Element element, String localName) {
        return childElements(element, localName).findFirst();
    }

    /**
     * The element itself and all elements below it, in document order.
     */
    public static Stream<Element> descendantOrSelfElements(Element element) {
        return Stream.concat(Stream.of(element), childElements(element).flatMap(XmlUtils::descendantOrSelfElements));
    }

    /**
     * An attribute without a namespace; an empty value counts as absent.
     */
    public static Optional<String> attribute(Element element, String name) {
        final String value = element.getAttribute(name);
        return value == null || value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    /**
     * The text and CDATA content of the element, exactly as written.
     */
    public static String textContent(Element element) {
        return element.getTextContent();
    }
}
