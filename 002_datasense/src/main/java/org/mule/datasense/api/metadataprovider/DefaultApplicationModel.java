package org.mule.datasense.api.metadataprovider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Application model over a parsed artifact. The types data list is copied on construction and
 * resources are found through an optional resolver.
 */
public class DefaultApplicationModel implements ApplicationModel {

  private final String name;
  private final ArtifactAst muleApplicationModel;
  private final List<String> typesDataList;
  private final Function<String, Optional<URI>> resourceResolver;

  /**
   * No types data: the list holds a single types document that declares nothing.
   */
  public DefaultApplicationModel(String name, ArtifactAst muleApplicationModel) {
    this(name, muleApplicationModel, "<types/>");
  }

  public DefaultApplicationModel(String name, ArtifactAst muleApplicationModel, String typesData) {
    this(name, muleApplicationModel, Collections.singletonList(typesData), null);
  }

  public DefaultApplicationModel(String name, ArtifactAst muleApplicationModel, List<String> typesDataList,
                                 Function<String, Optional<URI>> resourceResolver) {
    this.name = name;
    this.muleApplicationModel = muleApplicationModel;
    this.typesDataList = new ArrayList<>(typesDataList);
    this.resourceResolver = resourceResolver;
  }

  public String getName() {
    return name;
  }

  @Override
  public ArtifactAst getMuleApplicationModel() {
    return muleApplicationModel;
  }

  @Override
  public Optional<ComponentAst> findNamedComponent(String name) {
    return muleApplicationModel.topLevelComponentsStream()
        .filter(componentAst -> componentAst.getComponentId().equals(Optional.of(name)))
        .findFirst();
  }

  @Override
  public List<String> findTypesDataList() {
    return new ArrayList<>(typesDataList);
  }

  public Optional<Function<String, Optional<URI>>> getResourceResolver() {
    return Optional.ofNullable(resourceResolver);
  }

  /**
   * A resolver that answers null counts as not found.
   */
  @Override
  public Optional<URI> findResource(String resource) {
    return getResourceResolver()
        .flatMap(resolver -> Optional.ofNullable(resolver.apply(resource)).flatMap(Function.identity()));
  }
}
