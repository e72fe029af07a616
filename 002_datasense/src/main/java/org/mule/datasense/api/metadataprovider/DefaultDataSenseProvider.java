/*
 * Exposes the five collaborators given to the constructor as a DataSenseProvider and keeps each
 * one as passed. Only the extensions provider is checked for null. The metadata provider and the
 * configuration come back wrapped in Optional, so a null one reads as empty. The expression
 * language service and the APIkit metadata builder are returned as they are, so a null one stays
 * null. Because getExtensions delegates, the extension set always matches what the extensions
 * provider returns at that moment.
 */
package org.mule.datasense.api.metadataprovider;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.mule.datasenseapi.api.metadataprovider.ExtensionsProvider;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.MetadataBuilder;

/**
 * Provider over its constructor arguments. Only the extensions provider is required; the
 * extensions are asked from it on every call.
 */
public class DefaultDataSenseProvider implements DataSenseProvider {

  private final ExtensionsProvider extensionsProvider;
  private final DataSenseMetadataProvider dataSenseMetadataProvider;
  private final DataSenseConfiguration dataSenseConfiguration;
  private final ExpressionLanguageMetadataService expressionLanguageMetadataService;
  private final MetadataBuilder apikitMetadataBuilder;

  public DefaultDataSenseProvider(ExtensionsProvider extensionsProvider, DataSenseMetadataProvider dataSenseMetadataProvider,
                                  DataSenseConfiguration dataSenseConfiguration,
                                  ExpressionLanguageMetadataService expressionLanguageMetadataService,
                                  MetadataBuilder apikitMetadataBuilder) {
    // A null extensions provider fails here with a NullPointerException carrying that message, at
    // construction rather than on a later getExtensions call. The other four arguments are
    // accepted even when null.
    this.extensionsProvider = Objects.requireNonNull(extensionsProvider, "ExtensionsProvider not present.");
    this.dataSenseMetadataProvider = dataSenseMetadataProvider;
    this.dataSenseConfiguration = dataSenseConfiguration;
    this.expressionLanguageMetadataService = expressionLanguageMetadataService;
    this.apikitMetadataBuilder = apikitMetadataBuilder;
  }

  @Override
  public Set<ExtensionModel> getExtensions() {
    return extensionsProvider.getExtensions();
  }

  @Override
  public Optional<DataSenseMetadataProvider> getDataSenseMetadataProvider() {
    // Null is allowed here and gives an empty Optional, so callers must handle a provider with no
    // metadata provider.
    return Optional.ofNullable(dataSenseMetadataProvider);
  }

  @Override
  public Optional<DataSenseConfiguration> getDataSenseConfiguration() {
    return Optional.ofNullable(dataSenseConfiguration);
  }

  @Override
  public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
    // Nothing is wrapped or checked here: a null service passed to the constructor is returned as
    // null.
    return expressionLanguageMetadataService;
  }

  @Override
  public MetadataBuilder getApikitMetadataBuilder() {
    return apikitMetadataBuilder;
  }
}
