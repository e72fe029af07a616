/*
 * Part of the stand-in for the host's configuration parser: one XML element as read, with its line.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class XmlElement {

    /**
     * An attribute's namespace URI, local name and value.
     */
    static class XmlAttribute {

        final String namespaceUri;
        final String localName;
        final String value;

        XmlAttribute(String namespaceUri, String localName, String value) {
            this.namespaceUri = namespaceUri;
            this.localName = localName;
            this.value = value;
        }
    }

    final String namespaceUri;
    final String prefix;
    final String localName;
    final int line;
    final List<XmlAttribute> attributes = new ArrayList<>();
    final List<XmlElement> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();

    XmlElement(String namespaceUri, String prefix, String localName, int line) {
        this.namespaceUri = namespaceUri;
        this.prefix = prefix;
        this.localName = localName;
        this.line = line;
    }

    /**
     * @return the attributes outside the given namespace, by local name, in document order
     */
    Map<String, String> attributesOutside(String excludedNamespaceUri) {
        return attributes(attribute -> !excludedNamespaceUri.equals(attribute.namespaceUri));
    }

    /**
     * @return the attributes in the given namespace, by local name
     */
    Map<String, String> attributesIn(String namespaceUri) {
        return attributes(attribute -> namespaceUri.equals(attribute.namespaceUri));
    }

    private Map<String, String> attributes(Predicate<XmlAttribute> selected) {
        Map<String, String> result = new LinkedHashMap<>();
        attributes.stream().filter(selected).forEach(attribute -> result.put(attribute.localName, attribute.value));
        return result;
    }

    /**
     * @return the text inside the element, trimmed, or null when it holds elements or only blanks
     */
    String textContent() {
        String content = text.toString().trim();
        return children.isEmpty() && !content.isEmpty() ? content : null;
    }
}
