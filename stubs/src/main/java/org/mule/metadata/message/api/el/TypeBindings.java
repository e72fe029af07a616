/*
 * Stands in for the outside type model's TypeBindings: the names an expression can refer to, with their types, and the modules it can use.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.message.api.el;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;

public class TypeBindings {

    private final Map<String, MetadataType> bindings;
    private final Map<String, ModuleDefinition> modules;

    TypeBindings(Map<String, MetadataType> bindings, Map<String, ModuleDefinition> modules) {
        this.bindings = Collections.unmodifiableMap(new LinkedHashMap<>(bindings));
        this.modules = Collections.unmodifiableMap(new LinkedHashMap<>(modules));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder holding the bindings of an event: "payload" and "attributes" (when the message has
     * them), "vars" (the variables object), "message" and, when the event has one, "error".
     */
    public static Builder builder(MuleEventMetadataType eventType) {
        Builder builder = new Builder();
        if (eventType.getMessageType() != null) {
            builder.addBinding("message", eventType.getMessageType());
            eventType.getMessageType().getPayloadType().ifPresent(type -> builder.addBinding("payload", type));
            eventType.getMessageType().getAttributesType().ifPresent(type -> builder.addBinding("attributes", type));
        }
        if (eventType.getVariables() != null) {
            builder.addBinding("vars", eventType.getVariables());
        }
        eventType.getErrorType().ifPresent(type -> builder.addBinding("error", type));
        return builder;
    }

    /**
     * The top-level binding names, in the order they were added.
     */
    public Collection<String> identifiers() {
        return bindings.keySet();
    }

    public Optional<MetadataType> lookup(String identifier) {
        return Optional.ofNullable(bindings.get(identifier));
    }

    public Collection<ModuleDefinition> modules() {
        return modules.values();
    }

    public static class Builder {

        private final Map<String, MetadataType> bindings = new LinkedHashMap<>();
        private final Map<String, ModuleDefinition.Builder> modules = new LinkedHashMap<>();

        public Builder() {
        }

        /**
         * Adds every binding and module of the given bindings; a name already bound is rebound.
         */
        public Builder addAll(TypeBindings typeBindings) {
            for (String identifier : typeBindings.identifiers()) {
                typeBindings.lookup(identifier).ifPresent(type -> bindings.put(identifier, type));
            }
            for (ModuleDefinition moduleDefinition : typeBindings.modules()) {
                ModuleDefinition.Builder moduleBuilder = module(moduleDefinition.getName());
                moduleDefinition.identifiers()
                        .forEach(identifier -> moduleDefinition.lookup(identifier)
                                .ifPresent(type -> moduleBuilder.addElement(identifier, type)));
            }
            return this;
        }

        public Builder addBinding(String identifier, MetadataType type) {
            bindings.put(identifier, type);
            return this;
        }

        /**
         * The builder of the module of that name (created on first use); it is built with these
         * bindings.
         */
        public ModuleDefinition.Builder module(String name) {
            return modules.computeIfAbsent(name, ModuleDefinition.Builder::new);
        }

        public TypeBindings build() {
            Map<String, ModuleDefinition> builtModules = new LinkedHashMap<>();
            modules.forEach((name, moduleBuilder) -> builtModules.put(name, moduleBuilder.build()));
            return new TypeBindings(bindings, builtModules);
        }
    }
}
