/*
 * Stand-in for the host runtime's component identifier (the prefix and name of a configuration element).
 * Written from this project's own calls; only the members it uses.
 */
package org.mule.runtime.api.component;

/**
 * Identifies a configuration element by its namespace prefix ("mule", "ee", "batch", ...) and the element name.
 * Two identifiers are equal when prefix and name are equal.
 */
public interface ComponentIdentifier {

    /**
     * @return the namespace prefix, e.g. "mule"
     */
    String getNamespace();

    String getName();

    static Builder builder() {
        return new DefaultComponentIdentifier.DefaultBuilder();
    }

    /**
     * Reads "prefix:name"; with no prefix the core prefix "mule" is taken.
     */
    static ComponentIdentifier buildFromStringRepresentation(String componentIdentifier) {
        int separator = componentIdentifier.indexOf(':');
        Builder builder = builder();
        if (separator < 0) {
            builder.namespace(DefaultComponentIdentifier.CORE_PREFIX).name(componentIdentifier);
        } else {
            builder.namespace(componentIdentifier.substring(0, separator))
                    .name(componentIdentifier.substring(separator + 1));
        }
        return builder.build();
    }

    interface Builder {

        Builder namespace(String prefix);

        Builder name(String name);

        ComponentIdentifier build();
    }
}
