package org.mule.datasense.impl.util;

import org.mule.runtime.api.component.ComponentIdentifier;

public class ComponentIdentifierUtils {

    public static ComponentIdentifier createFromNamespaceAndName(String namespace, String namespaceUri, String name) {
        return ComponentIdentifier.builder().namespace(namespace).namespaceUri(namespaceUri).name(name).build();
    }

    public static ComponentIdentifier createFromNamespaceAndName(String namespace, String name) {
        return ComponentIdentifier.builder().namespace(namespace).name(name).build();
    }
}
