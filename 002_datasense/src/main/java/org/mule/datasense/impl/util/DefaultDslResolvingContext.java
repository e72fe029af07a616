/*
 * Answers extension lookups from one set of extension models, which feeds both a name index and a
 * type catalog. A name lookup reads the index directly. A type lookup asks the catalog which
 * extension declares the type id, then resolves that name through the same index.
 */
package org.mule.datasense.impl.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.type.TypeCatalog;

/**
 * Default implementation for {@link DslResolvingContext}
 *
 */
public final class DefaultDslResolvingContext implements DslResolvingContext {

  private final TypeCatalog typeCatalog;
  private final Set<ExtensionModel> extensions;
  private final Map<String, ExtensionModel> extensionsByName;

  /**
   * Creates a new context for the given set of {@code extensions}
   *
   * @param extensions the set of {@link ExtensionModel} to work with
   */
  public DefaultDslResolvingContext(Set<ExtensionModel> extensions) {
    this.extensions = extensions;
    // The merge function keeps the last extension for a duplicate name instead of throwing, and
    // LinkedHashMap preserves the set's iteration order.
    this.extensionsByName = extensions.stream()
        .collect(Collectors.toMap(ExtensionModel::getName, e -> e, (u, v) -> v, LinkedHashMap::new));
    this.typeCatalog = TypeCatalog.getDefault(extensions);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<ExtensionModel> getExtension(String name) {
    return Optional.ofNullable(extensionsByName.get(name));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<ExtensionModel> getExtensionForType(String typeId) {
    // If the catalog names an extension absent from the index, get returns null and map turns that
    // into an empty Optional.
    return typeCatalog.getDeclaringExtension(typeId).map(extensionsByName::get);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<ExtensionModel> getExtensions() {
    // This is a read-only view of the caller's set, so later changes to that set show here but not
    // in the name index.
    return Collections.unmodifiableSet(extensions);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TypeCatalog getTypeCatalog() {
    return typeCatalog;
  }
}
