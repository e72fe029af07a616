package org.mule.datasense.api.metadataprovider;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * An application to resolve: its component tree, the types data written for it and, optionally,
 * its resources.
 */
public interface ApplicationModel {

  /**
   * The top-level component whose id is the given name.
   */
  Optional<ComponentAst> findNamedComponent(String name);

  /**
   * Types documents (catalogs and enrichments) of the application, as text.
   */
  List<String> findTypesDataList();

  ArtifactAst getMuleApplicationModel();

  /**
   * Resolves an application resource. The empty name gives the application's base. A model that
   * has no resources finds none.
   */
  default Optional<URI> findResource(String resource) {
    return Optional.empty();
  }
}
