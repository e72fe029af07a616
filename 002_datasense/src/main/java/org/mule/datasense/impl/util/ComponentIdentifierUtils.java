package org.mule.datasense.impl.util;

import org.mule.runtime.api.component.ComponentIdentifier;

public class ComponentIdentifierUtils {

    /**
     * The namespace URI is not kept: identifiers compare by prefix and name.
     */
    public static ComponentIdentifier createFromNamespaceAndName(String namespace, String namespaceUri, String name) {
        return createFromNamespaceAndName(namespace, name);
    }

    public static ComponentIdentifier createFromNamespaceAndName(String namespace, String name) {
        return ComponentIdentifier.builder().namespace(namespace).name(name).build();
    }
}
