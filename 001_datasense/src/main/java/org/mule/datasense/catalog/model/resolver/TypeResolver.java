package org.mule.datasense.catalog.model.resolver;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

/**
 * Resolves a type identifier to a type, or to nothing when it does not know the identifier.
 */
@FunctionalInterface
public interface TypeResolver {

    Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException;
}
