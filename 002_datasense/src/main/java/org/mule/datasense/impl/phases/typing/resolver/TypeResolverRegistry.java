package org.mule.datasense.impl.phases.typing.resolver;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.component.ComponentIdentifier;

/**
 * Maps component identifiers to the resolvers that type them. A registry built with the no-arg
 * constructor is empty; subclasses fill it through register.
 */
public class TypeResolverRegistry {

    private final Map<ComponentIdentifier, TypeResolver> typeResolvers = new HashMap<>();

    public TypeResolverRegistry() {
    }

    /**
     * A later registration for the same identifier replaces the earlier one.
     */
    protected void register(ComponentIdentifier componentIdentifier, TypeResolver typeResolver) {
        typeResolvers.put(componentIdentifier, typeResolver);
    }

    /**
     * Empty for a null identifier and for any identifier that was never registered.
     */
    public Optional<TypeResolver> get(ComponentIdentifier componentIdentifier) {
        if (componentIdentifier == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(typeResolvers.get(componentIdentifier));
    }
}
