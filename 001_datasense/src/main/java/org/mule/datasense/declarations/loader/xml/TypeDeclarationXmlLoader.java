package org.mule.datasense.declarations.loader.xml;

import java.util.Optional;

import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;

/**
 * Reads a type declaration of kind {@code T} from an XML enrichment entry of type {@code E}. Empty when the entry holds
 * no declaration of that kind.
 */
public interface TypeDeclarationXmlLoader<T, E> {

    Optional<T> load(E element, TypeDeclarationLoaderContext typeDeclarationLoaderContext);
}
