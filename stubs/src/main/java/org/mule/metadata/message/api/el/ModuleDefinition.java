/*
 * Stands in for the outside type model's ModuleDefinition: a named group of typed elements (e.g. functions) the expression language can reach.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.message.api.el;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

public class ModuleDefinition {

    private final String name;
    private final Map<String, MetadataType> elements;

    ModuleDefinition(String name, Map<String, MetadataType> elements) {
        this.name = name;
        this.elements = Collections.unmodifiableMap(new LinkedHashMap<>(elements));
    }

    public String getName() {
        return name;
    }

    /**
     * The element names, in the order they were added.
     */
    public Collection<String> identifiers() {
        return elements.keySet();
    }

    public Optional<MetadataType> lookup(String identifier) {
        return Optional.ofNullable(elements.get(identifier));
    }

    public static class Builder {

        private final String name;
        private final Map<String, MetadataType> elements = new LinkedHashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder addElement(String identifier, MetadataType type) {
            elements.put(identifier, type);
            return this;
        }

        public ModuleDefinition build() {
            return new ModuleDefinition(name, elements);
        }
    }
}
