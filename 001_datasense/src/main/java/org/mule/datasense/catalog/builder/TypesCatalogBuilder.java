/*
 * Collects type definitions, then build turns each distinct name into a resolver that loads its
 * type lazily. All resolvers of one catalog share a single loader registry and the builder's
 * context, whose notifier receives every load failure. A resolver reads the builder's baseUri
 * field when it first loads, not when build runs, so a base URI set after build still applies to
 * types not yet resolved. Each resolver answers only its own name and caches its result, including
 * an empty one, so a failing type is loaded and reported once.
 */
package org.mule.datasense.catalog.builder;

import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.catalog.model.resolver.TypeResolver;
import org.mule.datasense.catalog.model.resolver.loaders.TypeLoaderFactory;
import org.mule.datasense.catalog.model.resolver.loaders.TypeLoaderRegistry;
import org.mule.metadata.api.model.MetadataType;

/**
 * Collects type definitions and builds the catalog that resolves them. A type is loaded the first
 * time it is asked for; a type that cannot be loaded is reported once and resolves to nothing.
 */
public class TypesCatalogBuilder {

    private final TypesCatalogBuilderContext typesCatalogBuilderContext;
    private final List<TypeDefinition> typeDefinitions = new ArrayList<>();
    /**
     * May stay null; a shape without a base URI of its own then has nothing to resolve a relative
     * location against.
     */
    private URI baseUri;

    public TypesCatalogBuilder(TypesCatalogBuilderContext typesCatalogBuilderContext) {
        this.typesCatalogBuilderContext = typesCatalogBuilderContext;
    }

    /**
     * What the relative locations of definitions without a base URI of their own resolve against.
     */
    public TypesCatalogBuilder baseUri(URI baseUri) {
        this.baseUri = baseUri;
        return this;
    }

    public TypesCatalogBuilder addType(TypeDefinition typeDefinition) {
        typeDefinitions.add(typeDefinition);
        return this;
    }

    /**
     * One resolver per name, in definition order; when a name is defined twice the first
     * definition wins.
     */
    public TypesCatalog build() {
        // Created per build call, so each catalog has its own registry.
        final TypeLoaderRegistry typeLoaderRegistry = new TypeLoaderRegistry(TypeLoaderFactory.class);
        final Set<String> names = new HashSet<>();
        final List<TypeResolver> typeResolvers = new ArrayList<>();
        for (TypeDefinition typeDefinition : typeDefinitions) {
            // Set.add returns false for a name already seen: definitions A, B, A give resolvers
            // for A and B only, and the first A is kept.
            if (names.add(typeDefinition.getName())) {
                typeResolvers.add(new TypeDefinitionResolver(typeDefinition, typeLoaderRegistry));
            }
        }
        return new TypesCatalog(typeResolvers);
    }

    private class TypeDefinitionResolver implements TypeResolver {

        private final TypeDefinition typeDefinition;
        private final TypeLoaderRegistry typeLoaderRegistry;
        /**
         * Kept apart from metadataType so that an empty result is cached too; without it a type
         * that failed would be reloaded and reported on every call.
         */
        private boolean loaded;
        private Optional<MetadataType> metadataType = Optional.empty();

        TypeDefinitionResolver(TypeDefinition typeDefinition, TypeLoaderRegistry typeLoaderRegistry) {
            this.typeDefinition = typeDefinition;
            this.typeLoaderRegistry = typeLoaderRegistry;
        }

        @Override
        public Optional<MetadataType> resolveType(String typeIdentifier) {
            // Exact, case sensitive match; any other identifier gets empty so the catalog asks the
            // next resolver.
            if (!typeDefinition.getName().equals(typeIdentifier)) {
                return Optional.empty();
            }
            if (!loaded) {
                // Set before loading, so if load ends with an Error later calls return the cached
                // empty value instead of retrying.
                loaded = true;
                metadataType = load();
            }
            return metadataType;
        }

        private Optional<MetadataType> load() {
            final String name = typeDefinition.getName();
            // A definition without a format passes a null format id to the registry.
            final String formatId = typeDefinition.getFormat() == null ? null : typeDefinition.getFormat().getId();
            // A shape from a file keeps its own base URI; otherwise it gets a copy carrying the
            // builder's current baseUri.
            final TypeShapeDefinition shape = typeDefinition.getShape().getBaseUri().isPresent()
                ? typeDefinition.getShape() : typeDefinition.getShape().withBaseUri(baseUri);
            final Optional<TypeLoaderFactory> typeLoaderFactory = typeLoaderRegistry.getFactory(formatId, shape.getFormat());
            if (!typeLoaderFactory.isPresent()) {
                typesCatalogBuilderContext.getNotifier().reportError(createStaticMessage(
                    "Failed to load type %s: no loader for format '%s' with shape format '%s'.", name, formatId, shape.getFormat()));
                return Optional.empty();
            }
            // Runtime exceptions from creating the loader or loading become a report and an empty
            // result, so the catalog never sees them from this resolver.
            try {
                final Optional<MetadataType> loaded = typeLoaderFactory.get()
                    .createTypeLoader(typeDefinition.getFormat(), shape, typesCatalogBuilderContext)
                    .load(name);
                // A loader that finds nothing is reported too, but its empty result is still
                // cached.
                if (!loaded.isPresent()) {
                    typesCatalogBuilderContext.getNotifier().reportError(createStaticMessage(
                        "Failed to load type %s: its %s shape defines no type.", name, shape.getFormat()));
                }
                return loaded;
            } catch (RuntimeException e) {
                typesCatalogBuilderContext.getNotifier().reportError(createStaticMessage(
                    "Failed to load type %s: %s", name, e.getMessage()));
                return Optional.empty();
            }
        }
    }
}
