package org.mule.datasense.catalog.model;

import java.util.List;
import java.util.Optional;

import org.mule.datasense.catalog.model.resolver.TypeResolver;
import org.mule.datasense.catalog.model.resolver.TypeResolverException;
import org.mule.metadata.api.model.MetadataType;

/**
 * The named types of an application. The resolvers are asked in order and the first one that
 * knows the identifier answers.
 */
public class TypesCatalog {

    private final List<TypeResolver> typeResolvers;

    public TypesCatalog(List<TypeResolver> typeResolvers) {
        this.typeResolvers = typeResolvers;
    }

    /**
     * A {@link TypeResolverException} from a resolver ends the search and reaches the caller as it
     * is; an unchecked exception is wrapped in one.
     */
    public Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException {
        for (TypeResolver typeResolver : typeResolvers) {
            final Optional<MetadataType> metadataType;
            try {
                metadataType = typeResolver.resolveType(typeIdentifier);
            } catch (RuntimeException e) {
                throw new TypeResolverException(String.format("Failed to resolve type %s: %s", typeIdentifier, e.getMessage()), e);
            }
            if (metadataType.isPresent()) {
                return metadataType;
            }
        }
        return Optional.empty();
    }
}
